// Stand-in for the OpenSet ad SDK (com.kc.openset, vendor AAR, not served here): the splash ad.
// No ad is ever available, so every show answers onError through the app's listener on the main
// thread, as the real SDK does when it has no ad to fill; the container stays empty.
package com.kc.openset;

import android.app.Activity;
import android.view.ViewGroup;

public class OSETSplash {

	private static OSETSplash instance;

	private OSETSplash() {
	}

	public static synchronized OSETSplash getInstance() {
		if (instance == null) {
			instance = new OSETSplash();
		}
		return instance;
	}

	public void show(Activity activity, ViewGroup container, String posId, final OSETListener listener) {
		if (listener == null) {
			return;
		}
		OSETNoAd.answer(activity, new Runnable() {
			@Override
			public void run() {
				listener.onError(OSETNoAd.CODE, OSETNoAd.MESSAGE);
			}
		});
	}
}
