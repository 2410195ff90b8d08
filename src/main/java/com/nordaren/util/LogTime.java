/*
 * Formats an epoch time in milliseconds as local date and time to the second; zero or a negative
 * time gives the text 0.
 */
package com.nordaren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志里的时间格式化 (毫秒 -> "yyyy-MM-dd HH:mm:ss").
 */
public class LogTime {
	public static String format(long millis) {
		if (millis <= 0) {
			return "0";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
