// Stand-in for the OpenSet ad SDK (com.kc.openset, vendor AAR, not served here): the banner ad.
// No ad is ever available: nothing is added to the container and the app's listener gets
// onError on the main thread, as the real SDK reports a request it cannot fill.
package com.kc.openset;

import android.app.Activity;
import android.view.ViewGroup;

public class OSETBanner {

	private static OSETBanner instance;

	/** Width-to-height ratio the next banner would be laid out with. */
	private double whScale;

	private OSETBanner() {
	}

	public static synchronized OSETBanner getInstance() {
		if (instance == null) {
			instance = new OSETBanner();
		}
		return instance;
	}

	public void setWHScale(double whScale) {
		// The ratio is only stored and never read in this stub, unlike the SDK, which sizes the
		// banner by it.
		this.whScale = whScale;
	}

	public void show(Activity activity, String posId, ViewGroup container, final OSETListener listener) {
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
