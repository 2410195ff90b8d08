/*
 * Acts as the completion listener for the all-config load and forwards the caller's timezone
 * listener to getTimezoneCached. Both outcomes take that same path, so the caller is always
 * answered.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getTimezoneCached}); if the load failed
 * the cached getter fetches the single item.
 */
class TimezoneConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmTimezone> listener;

	TimezoneConfigListener(InfoCacheManager manager, OnXmListener<XmTimezone> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getTimezoneCached(listener);
	}

	/**
	 * The load's error info is ignored; any error comes from getTimezoneCached.
	 */
	@Override
	public void onErr(XmErrInfo errInfo) {
		manager.getTimezoneCached(listener);
	}
}
