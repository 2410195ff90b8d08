/*
 * Reads the motion config from the camera. A null answer counts as failure and reports the last
 * error. Otherwise the XmMotionParam is stored in configInfo before the listener receives that
 * same object.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读移动侦测参数, 记入缓存后回调.
 */
class GetMotionParamTask extends InfoTask {
	final OnXmListener<XmMotionParam> listener;

	GetMotionParamTask(InfoCacheManager manager, OnXmListener<XmMotionParam> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "motion");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		XmMotionParam raw = (XmMotionParam) value;
		manager.configInfo.setMotionParam(raw);
		suc(listener, raw);
	}
}
