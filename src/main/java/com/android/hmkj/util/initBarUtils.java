/*
 * Sets status-bar flags, colour and icon tone on an activity's window. setSystemBar colours the
 * bar, and setWindowImmersiveState lets the layout run under a transparent bar. setSystemBarFull
 * builds on the immersive state and fits the first content view below the bar. Icon tone goes
 * through BarUtils.setStatusBarLightMode, where true gives dark icons.
 */
package com.android.hmkj.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;

/**
 * Status bar of the screens: a coloured bar (setSystemBar), an immersive transparent bar the
 * content runs under (setWindowImmersiveState, with getWindowStateHeight as the header's top
 * padding), or a transparent bar over content that keeps clear of it (setSystemBarFull).
 */
public class initBarUtils {

	/**
	 * Colours the status bar with the colour resource; on a light colour (white) the bar's icons
	 * turn dark so they stay readable.
	 */
	public static void setSystemBar(Activity activity, int colorRes) {
		int color = ContextCompat.getColor(activity, colorRes);
		Window window = activity.getWindow();
		// The translucent flag would overlay its own tint and override setStatusBarColor, so it is
		// cleared and the bar-background flag set before the colour.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		BarUtils.setStatusBarLightMode(activity, isLight(color));
	}

	/**
	 * Immersive state: the status bar is transparent and the layout runs under it; the screen
	 * pads its header by getWindowStateHeight itself.
	 */
	public static void setWindowImmersiveState(Activity activity) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		View decor = window.getDecorView();
		// The flags are OR-ed into the existing visibility, so earlier flags such as the light-bar
		// one stay set.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	/**
	 * The window is drawn full under a transparent status bar with dark icons, and the content
	 * view is fitted to the system windows so it starts below the bar (web pages with their own
	 * title row).
	 */
	public static void setSystemBarFull(Activity activity) {
		setWindowImmersiveState(activity);
		BarUtils.setStatusBarLightMode(activity, true);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Must run after setContentView: before it, content has no child and only the bar flags
		// apply.
		if (content != null && content.getChildCount() > 0) {
			View root = content.getChildAt(0);
			root.setFitsSystemWindows(true);
			root.requestApplyInsets();
		}
	}

	/** The status bar height in pixels (0 when the system does not say). */
	public static int getWindowStateHeight(Activity activity) {
		// The height is looked up by name in the system resources rather than from window insets,
		// so it is available before layout.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	private static boolean isLight(int color) {
		// Weighted sum of the 0–255 channels. White gives 255 and counts as light; a pure red
		// gives about 76 and keeps light icons.
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		return luminance > 186;
	}
}
