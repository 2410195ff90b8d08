/*
 * Acts as the completion listener for the all-config load and hands the caller's alarm-switch
 * listener on to getAlarmSwitchCached. Success and failure take the same path, so the caller is
 * always answered by the cached getter, whatever the load's result.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getAlarmSwitchCached}); if the load failed
 * the cached getter fetches the single item.
 */
class SwitchAlarmConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmAlarmInfo> listener;

	SwitchAlarmConfigListener(InfoCacheManager manager, OnXmListener<XmAlarmInfo> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getAlarmSwitchCached(listener);
	}

	/**
	 * The load's error is dropped here; any error the caller sees comes from getAlarmSwitchCached.
	 */
	@Override
	public void onErr(XmErrInfo errInfo) {
		manager.getAlarmSwitchCached(listener);
	}
}
