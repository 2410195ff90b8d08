/*
 * Reads the alarmSwitch config from the camera. A null answer counts as failure and reports the
 * last error. Otherwise the value is stored in configInfo before the listener gets that same
 * object, so the cache is updated by the time the caller hears back.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * 从摄像机读报警开关, 记入缓存后回调.
 */
class GetAlarmSwitchTask extends InfoTask {
	final OnXmListener<XmAlarmInfo> listener;

	GetAlarmSwitchTask(InfoCacheManager manager, OnXmListener<XmAlarmInfo> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "alarmSwitch");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		XmAlarmInfo raw = (XmAlarmInfo) value;
		manager.configInfo.setAlarmSwitch(raw);
		suc(listener, raw);
	}
}
