/*
 * Logs a message at debug level, a null message as the text null.
 */
package com.nordaren.utils.log;

import android.util.Log;

public class DebugLog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
