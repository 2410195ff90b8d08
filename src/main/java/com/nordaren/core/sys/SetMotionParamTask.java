/*
 * Writes the motion-detection parameters to the camera and caches them in configInfo only after
 * the bridge accepts them.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把移动侦测参数写到摄像机, 成功后更新缓存.
 */
class SetMotionParamTask extends InfoTask {
	final XmMotionParam value;
	final OnXmSimpleListener listener;

	SetMotionParamTask(InfoCacheManager manager, XmMotionParam value, OnXmSimpleListener listener) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "motion", value)) {
			// On failure, configInfo keeps its old value and the last native error is posted.
			err(listener, lastErr());
			return;
		}
		manager.configInfo.setMotionParam(value);
		suc(listener);
	}
}
