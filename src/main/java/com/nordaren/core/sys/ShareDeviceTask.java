/*
 * Background job that shares one device with another user. It sends the share type, the uuid, the
 * current account's encoded username and its password, and the encoded target user to the native
 * layer. It then reports the returned share id, or the system's last error when that id is null.
 */
package com.nordaren.core.sys;

import com.nordaren.core.codec.StringCodec;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;

class ShareDeviceTask implements Runnable {

    final XmSystem system;
    final String uuid;
    final String toUser;
    final int shareType;
    final OnXmListener listener;

    ShareDeviceTask(XmSystem system, String uuid, String toUser, int shareType, OnXmListener listener) {
        this.system = system;
        this.uuid = uuid;
        this.toUser = toUser;
        this.shareType = shareType;
        this.listener = listener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmShareDevice thread");
        // xmGetCurAccount must return an account here, because it is dereferenced before the
        // native call.
        system.logger.log("@xmShareDevice uuid:" + uuid + " to:" + StringCodec.encode(toUser) + " from: " + StringCodec.encode(system.xmGetCurAccount().getmUsername()));

        Integer sid = system.jni.native_xmShareDevice(shareType,
                uuid,
                StringCodec.encode(system.xmGetCurAccount().getmUsername()),
                system.xmGetCurAccount().getmPsw(),
                StringCodec.encode(toUser));
        if (sid == null) {
            listener.onErr(system.xmGetErrInfo());
        } else {
            listener.onSuc(sid);
        }
        system.shareDeviceTask = null;

    }
}
