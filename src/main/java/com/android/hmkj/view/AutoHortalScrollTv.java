/*
 * Sets up a single-line marquee that repeats without end. It keeps the marquee running by always
 * reporting focus and by ignoring losses of focus and window focus.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Notice line that scrolls its text horizontally without end (marquee), whether or not it has focus.
 */
public class AutoHortalScrollTv extends TextView {

	public AutoHortalScrollTv(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 is the repeat limit that means scrolling without end.
		setMarqueeRepeatLimit(-1);
		setHorizontallyScrolling(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	// The marquee runs only while TextView believes it is focused.
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Only focus gains reach TextView, so a loss never stops the marquee.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
}
