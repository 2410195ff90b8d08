/*
 * Bridges the all-config load to one install-state request: whichever way the load ends, the
 * request is answered by getInstallStateCached with the original listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getInstallStateCached}); if the load failed
 * the cached getter fetches the single item.
 */
class InstallStateConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmInstallState> listener;

	InstallStateConfigListener(InfoCacheManager manager, OnXmListener<XmInstallState> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getInstallStateCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		// The load's error is dropped; the caller hears only what the cached getter reports.
		manager.getInstallStateCached(listener);
	}
}
