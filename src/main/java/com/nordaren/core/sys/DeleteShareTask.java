/*
 * Background job that asks the native layer to remove share shareId from camera cameraId, then
 * calls onSuc, or onErr with the system's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.TraceLog;

class DeleteShareTask implements Runnable{

    final XmSystem system;
    final int cameraId;
    final int shareId;
    final OnXmSimpleListener listener;


    DeleteShareTask(XmSystem system, int cameraId, int shareId,OnXmSimpleListener listener) {
        this.system = system;
        this.cameraId = cameraId;
        this.shareId = shareId;
        this.listener = listener;

    }

    @Override
    public void run() {
        TraceLog.trace("xmDeleteShareDevice thread");
        if (!system.jni.native_xmDeleteShareDevice(cameraId, shareId)) {
            listener.onErr(system.xmGetErrInfo());
        } else {
            system.logger.log("@xmDeleteShareDevice suc cameraid:" + cameraId);
            listener.onSuc();
        }
        // Cleared after either outcome, so the system no longer holds this finished task.
        system.deleteShareDeviceTask = null;
    }
}
