/*
 * Bridges the all-config load to an encryption answer. Success and failure both call
 * getEncryptionCached with the caller's listener. The load error is dropped, and the cached getter
 * answers from the cache or fetches the item.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getEncryptionCached}); if the load failed
 * the cached getter fetches the single item.
 */
class EncryptionConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmEncryption> listener;

	EncryptionConfigListener(InfoCacheManager manager, OnXmListener<XmEncryption> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getEncryptionCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		manager.getEncryptionCached(listener);
	}
}
