/*
 * Sends the "syncTime" ctrl command to the camera with arg passed through unchanged. The listener
 * receives either success or the bridge's last error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 同步摄像机时间.
 */
class SyncLanTimeTask extends InfoTask {
	final String arg;
	final OnXmSimpleListener listener;

	SyncLanTimeTask(InfoCacheManager manager, String arg, OnXmSimpleListener listener) {
		super(manager);
		this.arg = arg;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_ctrl(cameraId(), "syncTime", arg)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
