/*
 * Acts as the completion listener for the all-config load and passes the caller's volume-switch
 * listener to getVolumeSwitchState. Success and failure both end there, so the caller always gets
 * an answer.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

/**
 * After the all-config load, answers the volume state from the cache or the camera.
 */
class VolumeStateConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmVolumeSwitchListener listener;

	VolumeStateConfigListener(InfoCacheManager manager, OnXmVolumeSwitchListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getVolumeSwitchState(listener);
	}

	/**
	 * The load's error info is dropped; the caller only sees what getVolumeSwitchState reports.
	 */
	@Override
	public void onErr(XmErrInfo errInfo) {
		manager.getVolumeSwitchState(listener);
	}
}
