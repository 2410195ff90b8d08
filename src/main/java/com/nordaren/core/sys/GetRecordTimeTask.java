/*
 * Reads the recordTime config from the camera and posts it as an XmRecordTime, or the last native
 * error when the read yields null.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读报警录像时长 (不缓存), 记入缓存后回调.
 */
class GetRecordTimeTask extends InfoTask {
	final OnXmListener<XmRecordTime> listener;

	GetRecordTimeTask(InfoCacheManager manager, OnXmListener<XmRecordTime> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "recordTime");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		// Only the listener receives the value; no field of the manager is updated.
		XmRecordTime raw = (XmRecordTime) value;
		
		suc(listener, raw);
	}
}
