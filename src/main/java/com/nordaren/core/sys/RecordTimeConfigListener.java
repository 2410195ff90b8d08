/*
 * Bridges the all-config load to one record-time request, passing the original listener to
 * getRecordTimeCached on success and failure alike.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Waits for the all-config load, then answers from the cache ({@code getRecordTimeCached}); if the load failed
 * the cached getter fetches the single item.
 */
class RecordTimeConfigListener implements OnXmSimpleListener {
	final InfoCacheManager manager;
	final OnXmListener<XmRecordTime> listener;

	RecordTimeConfigListener(InfoCacheManager manager, OnXmListener<XmRecordTime> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc() {
		manager.getRecordTimeCached(listener);
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		// The load's error is dropped here; the caller gets the cached getter's answer.
		manager.getRecordTimeCached(listener);
	}
}
