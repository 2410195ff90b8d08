/*
 * Background job for a username login. It first takes a relocateSem permit, then builds the login
 * record, encoding username and locale and passing password and token unchanged. The native login
 * result is stored in system.curAccount. A non-null account has its username decoded and goes on
 * to getDeviceAfterLoginSucceed, with the permit still held in this method; a null account or an
 * exception reports an error and releases the permit here.
 */
package com.nordaren.core.sys;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.codec.StringCodec;
import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;
import com.nordaren.utils.log.DebugLog;

class LoginTask implements Runnable {

    final XmSystem system;
    final String username;
    final String password;
    final int tokenType;
    final String token;
    final OnXmListener listener;

    LoginTask(XmSystem system, String username, String password, int tokenType, String token, OnXmListener listener) {
        this.system = system;
        this.username = username;
        this.password = password;
        this.tokenType = tokenType;
        this.token = token;
        this.listener = listener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmLogin thread");
        system.logger.log("@xmLogin begin login exec");
        try {
            // If the wait is interrupted, the stack trace is printed and login goes on without a
            // permit.
            system.relocateSem.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        system.logger.log("@xmLogin mRelocateSem.acquired");
        try {
            system.logger.log("@xmLogin begin login");
            XmSysDataDef.XmLoginInfo loginInfo = new XmSysDataDef.XmLoginInfo();
            loginInfo.username = StringCodec.encode(username);
            DebugLog.d("ToPlatform", "=========username " + loginInfo.username);
            loginInfo.psw = password;
            loginInfo.localeLang = StringCodec.encode(system.localeLang);
            loginInfo.platformType = AppConfig.platformType;
            loginInfo.usertype = 1;
            loginInfo.mTokenType = tokenType;
            loginInfo.token = token;
            system.logger.log("@xmLogin tokentype:" + loginInfo.mTokenType);
            system.curAccount = system.jni.native_xmLogin(loginInfo);

            // This entry is written whether or not the native call produced an account.
            XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#native_xmLogin suc!"), new LogArg("countrycode", system.countryCode), new LogArg("servercode", system.serverCode));
            if (system.curAccount != null) {

                // The account's username is run through StringCodec.decode, mirroring the encode
                // applied to the outgoing username.
                system.curAccount.setmUsername(StringCodec.decode(system.curAccount.getmUsername()));
                system.getDeviceAfterLoginSucceed(listener, system.curAccount);
                system.logger.log("@xmLogin login suc:" + loginInfo.username);
            } else {
                XmErrInfo errInfo = system.xmGetErrInfo();
                // Only code 15000 gets an extra processing-log entry; every failure still goes to
                // the listener.
                if (errInfo.errCode == 15000) {
                    XmLogger.logProcessing(LogAction.Login, new LogArg("errcode", errInfo.errCode + ""));
                }
                listener.onErr(errInfo);
                system.relocateSem.release();
                system.logger.log("@xmLogin login err username:{} id:{} code:{} describe:{}",
                        loginInfo.username, errInfo.errId, errInfo.errCode, errInfo.discribe);
            }
        } catch (Exception e) {
            e.printStackTrace();
            system.logger.log("@xmLogin exception " + e.getMessage());
            XmLogger.logProcessing(LogAction.Login, new LogArg("log", "#native_xmLogin Exception:" + e.getMessage()), new LogArg("errcode", "-1"));
            // The permit is released before the listener call, so an exception thrown by onErr
            // cannot leave it held.
            system.relocateSem.release();
            listener.onErr(system.xmGetErrInfo());
        }
        system.loginTask = null;
    }
}
