/*
 * Background job that applies a caller-supplied connection (ip, port, type) through the native
 * layer. On success it sets system.mgrConnected, notifies every registered connection listener
 * while holding mgrListenerLock, and then calls onSuc. On failure it reports a fixed error built
 * here rather than the system's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMgrBaseConnect;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.log.DebugLog;

class MgrConnectTask implements Runnable {

    final XmSystem system;
    final XmMgrBaseConnect connect;
    final OnXmSimpleListener listener;

    MgrConnectTask(XmSystem system, XmMgrBaseConnect connect, OnXmSimpleListener listener) {
        this.system = system;
        this.connect = connect;
        this.listener = listener;
    }

    @Override
    public void run() {
        system.logger.log("@xmSetMgrConnect  begin");
        DebugLog.d("XmMgrBaseConnect", "conn ip:" + connect.getIp() + " port:" + connect.getPort() + " type:" + connect.getType());
        boolean bres = system.jni.native_SetMgrConnect(connect);
        DebugLog.d("XmMgrBaseConnect", "==native_SetMgrConnect after==");
        if (bres) {
            system.mgrConnected = true;
            // Listeners run on this worker thread while the lock is held, so a listener that
            // blocks delays every other holder of mgrListenerLock.
            synchronized (system.mgrListenerLock) {
                for (OnXmMgrConnectStateChangeListener onXmMgrConnectStateChangeListener : system.mgrConnectListeners) {
                    onXmMgrConnectStateChangeListener.onChange(system.mgrConnected);
                }
            }
            listener.onSuc();
        } else {
            listener.onErr(new XmErrInfo(0, 0x1, "native_SetMgrConnect ERROR!"));
        }

    }
}
