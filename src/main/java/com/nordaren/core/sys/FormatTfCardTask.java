/*
 * Sends the formatTf control command to this task's camera through native_ipc_ctrl. It reports the
 * last error when the command fails and plain success otherwise.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * 格式化 TF 卡.
 */
class FormatTfCardTask extends InfoTask {
	final OnXmSimpleListener listener;

	FormatTfCardTask(InfoCacheManager manager, OnXmSimpleListener listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	public void run() {
		if (!bridge().native_ipc_ctrl(cameraId(), "formatTf", null)) {
			err(listener, lastErr());
			return;
		}
		
		suc(listener);
	}
}
