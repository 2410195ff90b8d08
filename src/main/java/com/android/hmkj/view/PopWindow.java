/*
 * Forwards the content view, width and height to PopupWindow unchanged; all further setup is left
 * to the caller.
 */
package com.android.hmkj.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup window of the registration screen's number keypad; the screen sets its animation,
 * focus, touch handling and background and shows it at the bottom.
 */
public class PopWindow extends PopupWindow {

	public PopWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
