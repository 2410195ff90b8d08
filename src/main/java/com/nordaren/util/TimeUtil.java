/*
 * Formats the current time, or a given epoch time in milliseconds, as local date and time with
 * milliseconds.
 */
package com.nordaren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static String getCurrentTimeStr() {
		return formatTime(System.currentTimeMillis());
	}

	public static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
	}
}
