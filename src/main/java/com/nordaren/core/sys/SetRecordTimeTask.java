/*
 * Writes the alarm record time to the camera with the bridge's setConfig call under the key
 * "recordTime". InfoTask's err and suc helpers report either the bridge's last error or success to
 * the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把报警录像时长写到摄像机, 成功后更新缓存.
 */
class SetRecordTimeTask extends InfoTask {
	final XmRecordTime value;
	final OnXmSimpleListener listener;

	SetRecordTimeTask(InfoCacheManager manager, XmRecordTime value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "recordTime", value)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
