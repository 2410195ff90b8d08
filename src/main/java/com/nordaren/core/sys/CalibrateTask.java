/*
 * Sends the calibrate control command to this task's camera through native_ipc_ctrl. On failure it
 * reports the last error; otherwise it reports plain success.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 云台校准.
 */
class CalibrateTask extends InfoTask {
	final OnXmSimpleListener listener;

	CalibrateTask(InfoCacheManager manager, OnXmSimpleListener listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_ctrl(cameraId(), "calibrate", null)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
