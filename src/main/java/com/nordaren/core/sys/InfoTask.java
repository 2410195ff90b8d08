/*
 * Shared plumbing for the manager's device tasks: the accessors read the bridge, camera id and
 * last error through the manager, and the suc/err helpers post results to the main thread.
 * Subclasses call the bridge, update the manager, then post one result.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Base of InfoCacheManager's device tasks: they run on TaskExecutor threads, talk to the camera
 * through the native bridge, update the manager's cache and answer on the main thread.
 */
abstract class InfoTask implements Runnable {
	final InfoCacheManager manager;

	InfoTask(InfoCacheManager manager) {
		this.manager = manager;
	}

	NativeBridge bridge() {
		return manager.nativeSys;
	}

	int cameraId() {
		return manager.deviceUid;
	}

	/**
	 * The error comes from the system core, not the bridge; tasks call this right after a failed
	 * native call.
	 */
	XmErrInfo lastErr() {
		return manager.sysCore.xmGetErrInfo();
	}

	static void post(Runnable r) {
		MainCallbacks.post(r);
	}

	/**
	 * A null listener makes the call a no-op, so tasks need no null checks of their own.
	 */
	static <T> void suc(final OnXmListener<T> l, final T value) {
		if (l == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				l.onSuc(value);
			}
		});
	}

	static void err(final OnXmListener<?> l, final XmErrInfo e) {
		if (l == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				l.onErr(e);
			}
		});
	}

	static void suc(final OnXmSimpleListener l) {
		if (l == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				l.onSuc();
			}
		});
	}

	static void err(final OnXmSimpleListener l, final XmErrInfo e) {
		if (l == null) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				l.onErr(e);
			}
		});
	}
}
