/*
 * Logs a message at info level, a null message as the text null.
 */
package com.nordaren.utils.log;

import android.util.Log;

public class LogUtil {
	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
