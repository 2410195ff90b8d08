/*
 * Background job for the demo-account login. It stores the account returned by the native call in
 * system.curAccount and passes it to getDeviceAfterLoginSucceed on success; otherwise it reports
 * the system's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;

class DemoLoginTask implements Runnable {

    final XmSystem system;
    final OnXmListener listener;

    DemoLoginTask(XmSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmLoginDemo thread");
        try {
            system.logger.log("@xmLoginDemo begin login");
            system.curAccount = system.jni.native_xmLoginDemoAccount(1);
            if (system.curAccount != null) {
                system.getDeviceAfterLoginSucceed(listener, system.curAccount);
            } else {
                XmErrInfo errInfo = system.xmGetErrInfo();
                listener.onErr(errInfo);
                // On failure and on exception a relocateSem permit is released here; the success
                // branch releases none in this method.
                system.relocateSem.release();
                system.logger.log("@xmLoginDemo xmLoginDemo err id:{} code:{} describe:{}", errInfo.errId, errInfo.errCode, errInfo.discribe);
            }
        } catch (Exception e) {
            // An exception is only logged; the listener gets no callback on this path.
            system.logger.log("@xmLoginDemo exception");
            system.relocateSem.release();
        }
        system.loginDemoTask = null;

    }
}
