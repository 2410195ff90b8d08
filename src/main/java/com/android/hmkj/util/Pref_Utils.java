/*
 * Thin static wrappers over one private SharedPreferences file. Each getter reads with a fixed or
 * given default, and each putter writes a single key and commits at once, so the value is on disk
 * when the call returns.
 */
package com.android.hmkj.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user preferences: the file PREF_NAME ("userinfo"), the same one BaseActivity reads into its
 * fields and writes through its editor (islogin, userid, headImg, mc_id, ...). It also keeps the
 * device key "UUID" made by CommentUtil.getUUID. cleanAllData (logout) empties the whole file.
 */
public class Pref_Utils {

	public static final String PREF_NAME = "userinfo";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** The stored text, or "" when the key is absent. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void putString(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is written; its
		// boolean result is dropped.
		prefs(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	/** The stored number, or -1 when the key is absent (islogin: -1 = logged out). */
	public static int getInt(Context context, String key) {
		return prefs(context).getInt(key, -1);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	/** Removes every entry of the user preferences (logout). */
	public static void cleanAllData(Context context) {
		// clear removes keys only from this file; the separate file of Pref_intUtils is untouched.
		prefs(context).edit().clear().commit();
	}
}
