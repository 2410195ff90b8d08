/*
 * Bridges the all-config load to one language request: on either outcome the original listener is
 * handed to getLanguageCached.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getLanguageCached}); if the load failed
 * the cached getter fetches the single item.
 */
class LanguageConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmLanguage> listener;

	LanguageConfigListener(InfoCacheManager manager, OnXmListener<XmLanguage> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getLanguageCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		// The load's error itself is discarded; only the cached getter's answer reaches the
		// caller.
		manager.getLanguageCached(listener);
	}
}
