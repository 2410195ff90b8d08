/*
 * Listener that sits between the device-list step of a login and the caller's listener. On success
 * it fires the optional loginSucCallback and gives the caller the logged-in account, not the
 * device list. On failure it logs out any current account and forwards the system's last error.
 * Both paths end by releasing one relocateSem permit, and exceptions from the caller are caught so
 * that release still happens.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

class LoginResultCallback implements OnXmListener {

    final XmSystem system;
    final OnXmListener listener;
    final XmAccount account;

    LoginResultCallback(XmSystem system, OnXmListener listener, XmAccount account) {
        this.system = system;
        this.listener = listener;
        this.account = account;
    }

    @Override
    public void onSuc(Object info) {
        // The payload is cast unchecked; onDevicesLoaded never reads the list, so it only serves
        // as the success signal.
        onDevicesLoaded((List<XmDevice>) info);
    }

    @Override
    public void onErr(XmErrInfo info) {
        if (system.curAccount != null) {
            system.jni.native_xmLogout();
            system.curAccount = null;
        }
        // The reported error is read fresh from the system, not taken from the info argument.
        XmErrInfo errInfo = system.xmGetErrInfo();
        XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#xmGetDeviceList err errcode:" + errInfo.errCode),
                new LogArg("errcode", errInfo.errCode + ""));
        try {
            listener.onErr(errInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        system.relocateSem.release();
        system.logger.log("@xmLogin login error getDevice id:{} code:{} describe:{}",
                errInfo.errId, errInfo.errCode, errInfo.discribe);
    }

    public void onDevicesLoaded(List<XmDevice> infoList) {
        system.logger.log("@xmLogin login getDeviceAfterLoginSucceed suc");
        XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#xmGetDeviceList suc"));


        if (system.loginSucCallback != null) {
            system.loginSucCallback.onLoginSuccess();
        }
        try {
            listener.onSuc(account);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        system.relocateSem.release();
    }
}
