/*
 * Writes the alarm switch to the camera with setConfig under "alarmSwitch". Only after the camera
 * accepts it is the value copied into the manager's configInfo; then the listener hears success,
 * or the bridge's last error on failure.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 把报警开关 (另一组接口)写到摄像机, 成功后更新缓存.
 */
class SetSwitchAlarmTask extends InfoTask {
	final XmAlarmInfo value;
	final OnXmSimpleListener listener;

	SetSwitchAlarmTask(InfoCacheManager manager, OnXmSimpleListener listener, XmAlarmInfo value) {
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
		// A rejected write returns before this line, so the cached alarm switch only ever holds
		// values the camera has accepted.
		manager.configInfo.setAlarmSwitch(value);
		suc(listener);
	}
}
