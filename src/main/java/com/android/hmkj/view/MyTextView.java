/*
 * Only forwards the context and XML attributes to TextView's inflation constructor; no behaviour
 * is changed.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text label of the personal centre (the "not signed in" prompt that opens the login screen); it
 * behaves as a plain TextView.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
