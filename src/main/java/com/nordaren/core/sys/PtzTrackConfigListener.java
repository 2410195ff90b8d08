/*
 * Bridges the all-config load to one pan/tilt tracking request, passing the original listener to
 * getPtzTrackSwitchCached either way.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getPtzTrackSwitchCached}); if the load failed
 * the cached getter fetches the single item.
 */
class PtzTrackConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<Boolean> listener;

	PtzTrackConfigListener(InfoCacheManager manager, OnXmListener<Boolean> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getPtzTrackSwitchCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		// The error argument is ignored; the caller hears only from the cached getter.
		manager.getPtzTrackSwitchCached(listener);
	}
}
