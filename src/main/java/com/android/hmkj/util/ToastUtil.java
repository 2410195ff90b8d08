/*
 * Two kinds of toast. showToast cancels the previous one it made and keeps the new one in a static
 * field. toastShort and toastLong make a fresh toast each time, which queues behind others.
 */
package com.android.hmkj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts. showToast reuses one toast, so a new text replaces the one on screen instead of
 * queueing behind it. A call from a worker thread is posted to the main thread.
 */
public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, final String text) {
		if (context == null) {
			return;
		}
		// The application context is held instead of an activity, so the stored toast does not
		// keep a closed screen alive.
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					// Cancel touches only the toast kept here; toasts from toastShort and
					// toastLong are not affected.
					toast.cancel();
				}
				toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public static void toastShort(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void toastLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, final String text, final int duration) {
		if (context == null) {
			return;
		}
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(app, text, duration).show();
			}
		});
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
