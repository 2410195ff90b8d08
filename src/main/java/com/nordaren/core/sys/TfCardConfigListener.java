/*
 * Acts as the completion listener for the all-config load and forwards the caller's TF-card
 * listener to getTfCardCached. Success and failure do the same thing, so the caller always gets an
 * answer from the cached getter.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.List;

/**
 * Waits for the all-config load, then answers from the cache ({@code getTfCardCached}); if the load failed
 * the cached getter fetches the single item.
 */
class TfCardConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<List<XmTFCard>> listener;

	TfCardConfigListener(InfoCacheManager manager, OnXmListener<List<XmTFCard>> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getTfCardCached(listener);
	}

	/**
	 * The load's error info is ignored; any error the caller sees comes from getTfCardCached.
	 */
	@Override
	public void onErr(XmErrInfo errInfo) {
		manager.getTfCardCached(listener);
	}
}
