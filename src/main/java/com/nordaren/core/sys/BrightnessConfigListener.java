/*
 * Bridges the all-config load to a brightness answer. Success and failure both call
 * getBrightnessCached with the caller's listener. The load error is dropped, and the cached getter
 * decides where the answer comes from.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getBrightnessCached}); if the load failed
 * the cached getter fetches the single item.
 */
class BrightnessConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmLedBright> listener;

	BrightnessConfigListener(InfoCacheManager manager, OnXmListener<XmLedBright> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getBrightnessCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		manager.getBrightnessCached(listener);
	}
}
