/*
 * Asks the camera to start a firmware upgrade through the ctrl command "startUpgrade", passing arg
 * through unchanged. Once the command is accepted, the cached version is cleared and success is
 * reported.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 开始固件升级 (之后重新读版本).
 */
class StartUpgradeTask extends InfoTask {
	final String arg;
	final OnXmSimpleListener listener;

	StartUpgradeTask(InfoCacheManager manager, String arg, OnXmSimpleListener listener) {
		super(manager);
		this.arg = arg;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_ctrl(cameraId(), "startUpgrade", arg)) {
			err(listener, lastErr());
			return;
		}
		// Runs only after the camera has accepted the start; a failed start keeps the cached
		// version as it was.
		manager.configInfo.setVersion(null);
		suc(listener);
	}
}
