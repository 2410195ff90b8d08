/*
 * Writes debug lines under a fixed tag; trace also names the thread that the call runs on.
 */
package com.nordaren.utils;

import android.util.Log;

/**
 * 记录任务线程的进入.
 */
public class TraceLog {
	private static final String TAG = "XmTrace";

	public static void trace(String name) {
		Log.d(TAG, name + " @" + Thread.currentThread().getName());
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
