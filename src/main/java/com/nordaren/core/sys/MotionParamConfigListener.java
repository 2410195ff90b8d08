/*
 * Bridges the all-config load to one motion-detection request: both outcomes pass the original
 * listener to getMotionParamCached.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getMotionParamCached}); if the load failed
 * the cached getter fetches the single item.
 */
class MotionParamConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmMotionParam> listener;

	MotionParamConfigListener(InfoCacheManager manager, OnXmListener<XmMotionParam> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getMotionParamCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		// The load's error is not forwarded; the caller gets only the cached getter's result.
		manager.getMotionParamCached(listener);
	}
}
