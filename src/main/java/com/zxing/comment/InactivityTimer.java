/*
 * Schedules the activity's finish() on the main thread five minutes after the latest onActivity
 * call, and cancels it whenever a battery broadcast reports external power. onResume registers the
 * battery receiver once and restarts the countdown. onPause cancels the countdown and unregisters
 * the receiver. The registered flag keeps these two paired, so a repeated call of either does
 * nothing extra. Every path that posts or removes the finish task goes through the synchronized
 * onActivity and cancel.
 */
package com.zxing.comment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan screen after five minutes without a scan, to save the battery; not while the
 * phone is charging.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler;
	private final BroadcastReceiver powerStatusReceiver;
	private final Runnable finishTask;
	private boolean registered;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		// Because the handler uses the main looper, finish always runs on the UI thread, whichever
		// thread called onActivity.
		handler = new Handler(Looper.getMainLooper());
		powerStatusReceiver = new PowerStatusReceiver();
		finishTask = new Runnable() {
			@Override
			public void run() {
				InactivityTimer.this.activity.finish();
			}
		};
		// The countdown starts at construction, even before onResume is called.
		onActivity();
	}

	/** Something happened on the screen: the five minutes start again. */
	public synchronized void onActivity() {
		// Removing the pending task first keeps at most one finish queued. Without it, each call
		// would add another five-minute finish.
		cancel();
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public synchronized void onPause() {
		cancel();
		if (registered) {
			activity.unregisterReceiver(powerStatusReceiver);
			registered = false;
		}
	}

	public synchronized void onResume() {
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// API 33 and later need an export flag here. The battery broadcast is sticky, so
			// registering delivers the current state at once, and a phone already on a charger
			// cancels the countdown immediately.
			if (Build.VERSION.SDK_INT >= 33) {
				activity.registerReceiver(powerStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				activity.registerReceiver(powerStatusReceiver, filter);
			}
			registered = true;
		}
		onActivity();
	}

	private synchronized void cancel() {
		handler.removeCallbacks(finishTask);
	}

	/**
	 * This only removes the pending finish. The receiver stays registered until onPause.
	 */
	public void shutdown() {
		cancel();
	}

	private final class PowerStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// 0 indicates that we're on battery
				boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
				// EXTRA_PLUGGED is positive for any charger. A missing extra reads as -1 and
				// counts as battery, so the countdown restarts.
				if (onBatteryNow) {
					InactivityTimer.this.onActivity();
				} else {
					InactivityTimer.this.cancel();
				}
			}
		}
	}
}
