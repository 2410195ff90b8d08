/*
 * Each newly added listener starts a full LAN search on TaskExecutor. Every device found is sent,
 * on the worker thread, to all listeners registered when the loop runs, so listeners added earlier
 * hear the same devices again.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmExtraBinderManager;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.utils.executor.TaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LAN search: each added listener gets the cameras found on the phone's LAN (one search per add).
 */
class ExtraBinderManager extends SystemModule implements IXmExtraBinderManager {
	private final List<IXmOnLanSearchDevListener> listeners = new CopyOnWriteArrayList<>();

	ExtraBinderManager(Listener owner) {
		super(owner);
	}

	@Override
	public void xmAddLanSearchListener(IXmOnLanSearchDevListener listener) {
		// Null or a repeated listener neither registers nor starts a search.
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		search();
	}

	void search() {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				List<XmDevice> found = system().jni.native_xmLanSearch();
				// Devices are delivered one by one, each to every listener, after the whole search
				// returned.
				for (XmDevice d : found) {
					for (IXmOnLanSearchDevListener l : listeners) {
						l.onSearchedLanDev(d);
					}
				}
			}
		});
	}
}
