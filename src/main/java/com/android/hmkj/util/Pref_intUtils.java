/*
 * Same pattern as the user preferences but on a separate file: ints read with the caller's default
 * and strings written, each put committed at once.
 */
package com.android.hmkj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one-time flags (version of the last shown home/XfjActivity dialogs, the daily flag
 * "isactivity" and its date "today"), kept in their own preferences file PREF_NAME ("intinfo")
 * so that logout (Pref_Utils.cleanAllData) does not bring the dialogs back.
 */
public class Pref_intUtils {

	public static final String PREF_NAME = "intinfo";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// Each put commits on its own, so writing a flag and its date takes two separate writes.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
