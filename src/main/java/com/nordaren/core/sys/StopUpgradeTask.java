/*
 * Sends the "stopUpgrade" ctrl command with no argument. The listener receives either success or
 * the bridge's last error; no cache is touched.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 停止固件升级.
 */
class StopUpgradeTask extends InfoTask {
	final OnXmSimpleListener listener;

	StopUpgradeTask(InfoCacheManager manager, OnXmSimpleListener listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_ctrl(cameraId(), "stopUpgrade", null)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
