/*
 * Background job that lists the users a device is shared with, decoding each username in place
 * before passing the list to onSuc. A null native result reports the system's last error instead.
 */
package com.nordaren.core.sys;

import com.nordaren.core.codec.StringCodec;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;

import java.util.List;

class SharedUsersTask implements Runnable {

    final XmSystem system;
    final OnXmListener listener;
    final int deviceId;

    SharedUsersTask(XmSystem system, OnXmListener listener, int devId) {
        this.system = system;
        this.listener = listener;
        this.deviceId = devId;
    }

    @Override
    public void run() {
        TraceLog.trace("xmGetDeviceSharedUsers thread");
        // A null listener ends the task before the native call and leaves getSharedUsersTask set.
        if (listener == null)
            return;
        List<XmSharedUserInfo> infol = system.jni.native_xmGetDeviceSharedInfo(deviceId);
        if (infol == null) {
            listener.onErr(system.xmGetErrInfo());
        } else {
            for (XmSharedUserInfo userInfo : infol) {
                userInfo.setUsername(StringCodec.decode(userInfo.getUsername()));
            }

            listener.onSuc(infol);
        }
        system.getSharedUsersTask = null;
    }
}
