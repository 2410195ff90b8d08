/*
 * Adds nothing to HorizontalScrollView; it only passes the context and XML attributes to the
 * superclass so it can be inflated from a layout.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view of the category strip in PluginScrollView, which scrolls it with
 * smoothScrollTo to follow the selected tab; it behaves as a plain HorizontalScrollView.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
