/*
 * Tells whether a click repeats the previous click on the same view id within one second, keeping
 * the last click's time and id in static state shared by all screens; timeD >= 0 ignores a clock
 * set back.
 */
package com.android.hmkj.util;

/**
 * Guard against a fast double click: a second click on the same view within DIFF ms is one too
 * many.
 */
public class ButtonUtils {

	private static final long DIFF = 1000;
	private static long lastClickTime;
	private static int lastButtonId = -1;

	/** True when the view with this id was clicked less than a second ago. */
	public static synchronized boolean isFastDoubleClick(int buttonId) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (lastButtonId == buttonId && lastClickTime > 0 && timeD >= 0 && timeD < DIFF) {
			return true;
		}
		lastClickTime = time;
		lastButtonId = buttonId;
		return false;
	}
}
