/*
 * Gate over Log.e that drops every message unless the debug flag is set; a null message is logged
 * as the text "null", and a boolean as "true" or "false".
 */
package com.android.hmkj.util;

import android.util.Log;

import com.android.ibeierbuy.BuildConfig;

/**
 * Debug log over android.util.Log. It writes only when BuildConfig.LOG_DEBUG (本地调试版本) is
 * true, so a release build logs nothing (HttpUtil logs every URL, parameter map and reply here).
 */
public final class CLog {

	private CLog() {
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.LOG_DEBUG) {
			Log.e(tag, msg == null ? "null" : msg);
		}
	}

	public static void e(String tag, boolean msg) {
		e(tag, String.valueOf(msg));
	}
}
