/*
 * Moves callbacks onto the main thread: post queues a runnable on the main looper, and wrap
 * returns a listener whose every callback is re-posted there, so worker threads can call it
 * directly.
 */
package com.nordaren.core.sys;

import android.os.Handler;
import android.os.Looper;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Hands SDK results to the app on the main thread. Listeners given by the app are wrapped here
 * before the worker tasks see them.
 */
final class MainCallbacks {

	private MainCallbacks() {
	}

	static void post(Runnable r) {
		// A new Handler is made per call, but each is bound to the main looper, so posts from any
		// thread run on the UI thread in the order posted.
		new Handler(Looper.getMainLooper()).post(r);
	}

	static <T> OnXmListener<T> wrap(final OnXmListener<T> l) {
		// Null in, null out, so callers still check before invoking the wrapped listener.
		if (l == null) {
			return null;
		}
		return new OnXmListener<T>() {
			@Override
			public void onSuc(final T t) {
				post(new Runnable() {
					@Override
					public void run() {
						l.onSuc(t);
					}
				});
			}

			@Override
			public void onErr(final XmErrInfo errInfo) {
				post(new Runnable() {
					@Override
					public void run() {
						l.onErr(errInfo);
					}
				});
			}
		};
	}

	static OnXmSimpleListener wrap(final OnXmSimpleListener l) {
		if (l == null) {
			return null;
		}
		return new OnXmSimpleListener() {
			@Override
			public void onSuc() {
				post(new Runnable() {
					@Override
					public void run() {
						l.onSuc();
					}
				});
			}

			@Override
			public void onErr(final XmErrInfo errInfo) {
				post(new Runnable() {
					@Override
					public void run() {
						l.onErr(errInfo);
					}
				});
			}
		};
	}
}
