/*
 * Background job that connects with a default XmMgrBaseConnect, using the same native call that
 * MgrConnectTask makes with caller-supplied settings. Success sets system.mgrConnected and
 * notifies the registered connection listeners under mgrListenerLock before the optional caller
 * callback; failure reports the system's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.TraceLog;

class MgrSigninTask implements Runnable {


    final XmSystem system;
    final OnXmSimpleListener listener;

    MgrSigninTask(XmSystem system, OnXmSimpleListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmMgrSignin thread");
        boolean bres = system.jni.native_SetMgrConnect(new XmMgrBaseConnect());
        system.logger.log("@xmMgrSignin==bres:" + bres);
        // With a null listener only the caller callbacks are skipped; the connected flag, the state
        // listeners and the mgrSigninTask reset still run.
        if (bres) {
            system.mgrConnected = true;
            synchronized (system.mgrListenerLock) {
                for (OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener : system.mgrConnectListeners) {
                    onXmMgrConnectStateChangeListener.onChange(system.mgrConnected);
                }
            }
            if (listener != null)
                listener.onSuc();
        } else if (listener != null) {
            listener.onErr(system.xmGetErrInfo());
        }
        // Unlike MgrConnectTask, this task clears its slot on the system after both outcomes.
        system.mgrSigninTask = null;
    }
}
