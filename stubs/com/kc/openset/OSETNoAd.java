// Stand-in for the OpenSet ad SDK (com.kc.openset, vendor AAR, not served here): what every ad
// request answers here, where no ad network is reachable. Not part of the real SDK's API.
package com.kc.openset;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

final class OSETNoAd {

	/** Error code and message reported for every request: no ad is ever available. */
	static final String CODE = "-1";
	static final String MESSAGE = "暂无可用广告";

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private OSETNoAd() {
	}

	/** Runs the callback later on the main thread, as the SDK answers a request, unless the activity is gone by then. */
	static void answer(final Activity activity, final Runnable callback) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (activity != null && activity.isDestroyed()) {
					return;
				}
				callback.run();
			}
		});
	}
}
