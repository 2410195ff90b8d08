/*
 * Reads density and width from the context's display metrics.
 */
package com.android.hmkj.util;

import android.content.Context;

/**
 * Screen metrics.
 */
public class ScreenUtils {

	/** dp to pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
		// 2.75 is 27.5 + 0.5, giving 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/** The screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
