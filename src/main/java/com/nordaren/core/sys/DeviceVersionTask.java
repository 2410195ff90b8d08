/*
 * Background job that fetches one camera's version record from the native layer and passes it to
 * onSuc. When the native call returns null it passes the system's last error to onErr instead,
 * then clears getDeviceVersionTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;

class DeviceVersionTask implements Runnable {

    final XmSystem system;
    final int cameraId;
    final OnXmListener listener;

    DeviceVersionTask(XmSystem system, int cameraId, OnXmListener listener) {
        this.system = system;
        this.cameraId = cameraId;
        this.listener = listener;
    }
    @Override
    public void run() {
        TraceLog.trace("xmGetDeviceVersion thread");
        XmDeviceVersion version = system.jni.native_xmGetDeviceVersion(cameraId);
        if (version == null) {
            listener.onErr(system.xmGetErrInfo());
        } else {
            listener.onSuc(version);
        }
        system.getDeviceVersionTask = null;
    }
}
