/*
 * Writes the alarm switch to the camera; only when the bridge accepts it is the same object stored
 * in configInfo and success posted.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把报警开关写到摄像机, 成功后更新缓存.
 */
class SetAlarmSwitchTask extends InfoTask {
	final XmAlarmInfo value;
	final OnXmSimpleListener listener;

	SetAlarmSwitchTask(InfoCacheManager manager, OnXmSimpleListener listener, XmAlarmInfo value) {
		super(manager);
		this.value = value;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_setConfig(cameraId(), "alarmSwitch", value)) {
			err(listener, lastErr());
			return;
		}
		// Skipped on failure, so a value the camera rejected never enters the cache.
		manager.configInfo.setAlarmSwitch(value);
		suc(listener);
	}
}
