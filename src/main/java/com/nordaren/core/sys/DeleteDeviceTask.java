/*
 * Background job that asks the native layer to delete one camera by id and uuid. It reports the
 * outcome to the listener, and on success drops the camera from both device caches that XmSystem
 * holds.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.TraceLog;

class DeleteDeviceTask implements Runnable {

    final XmSystem system;
    final int cameraId;
    final String uuid;
    final OnXmSimpleListener listener;

    DeleteDeviceTask(XmSystem system, int cameraId, String uuid, OnXmSimpleListener listener) {
        this.system = system;
        this.cameraId = cameraId;
        this.uuid = uuid;
        this.listener = listener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmDeleteDevice thread");
        if (!system.jni.native_xmDeleteDevice(cameraId, uuid)) {
            listener.onErr(system.xmGetErrInfo());
        } else {
            listener.onSuc();
            // Boxing the id makes remove resolve to remove(Object), so the id is matched as a key
            // rather than read as a list index; the caches change only after onSuc returns.
            system.deviceExtraCache.remove(Integer.valueOf(cameraId));
            system.deviceCache.remove(Integer.valueOf(cameraId));
        }
        system.deleteDeviceTask = null;
    }
}
