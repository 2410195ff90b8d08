// Stand-in for the OpenSet ad SDK (com.kc.openset, vendor AAR, not served here): the reward video.
// No ad is ever available: load reports onError on the main thread (never onLoad), so the app
// takes its own error branch; showing without a loaded ad reports the same error.
package com.kc.openset;

import android.app.Activity;

public class OSETRewardVideo {

	private static OSETRewardVideo instance;

	private boolean verify;
	private OSETVideoListener listener;

	private OSETRewardVideo() {
	}

	public static synchronized OSETRewardVideo getInstance() {
		if (instance == null) {
			instance = new OSETRewardVideo();
		}
		return instance;
	}

	/** Server-side reward verification for the next load. */
	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public void load(Activity activity, String posId, OSETVideoListener listener) {
		this.listener = listener;
		reportNoAd(activity);
	}

	public void showRewardAd(Activity activity) {
		// Nothing was ever loaded.
		reportNoAd(activity);
	}

	public void destory() {
		listener = null;
		verify = false;
	}

	private void reportNoAd(Activity activity) {
		final OSETVideoListener l = listener;
		if (l == null) {
			return;
		}
		OSETNoAd.answer(activity, new Runnable() {
			@Override
			public void run() {
				l.onError(OSETNoAd.CODE, OSETNoAd.MESSAGE);
			}
		});
	}
}
