/*
 * Holds at most one progress dialog in a static field. Every show and close goes through
 * runOnMain, so the field is only read and written on the main thread.
 */
package com.android.hmkj.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one global progress dialog: startProgressDialog shows it with a message (replacing one
 * already open), stopProgressDialog closes it and may be called when none is open. Calls from a
 * worker thread are posted to the main thread.
 */
public class ShowDialog {

	private static ProgressDialog progressDialog;

	public static void startProgressDialog(final Context ctx, final String message) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Closing the old dialog first keeps only one open and drops the reference to it.
				dismiss();
				// A finishing activity cannot host a new window, so the call ends with no dialog
				// open.
				if (ctx == null || (ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
					return;
				}
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setMessage(message);
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				// Back cancels the dialog, but the field still points to it until the next start
				// or stop.
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
		});
	}

	public static void stopProgressDialog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// the window of a closed activity is already gone
			}
			// Cleared even when dismiss threw, so a dialog of a gone activity is never reused.
			progressDialog = null;
		}
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
