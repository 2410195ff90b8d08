/*
 * Logs a message at verbose, debug or info level; String.valueOf makes a null message print as
 * null.
 */
package com.nordaren.util.log;

import android.util.Log;

public class DebugLog {
	public static void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
