/*
 * Replaces the parent's height limit with an effectively unbounded AT_MOST spec at measure time,
 * so the grid measures and reports the height of all its rows.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that lays out every row at full height and does not scroll itself, so it can sit inside
 * a ScrollView and scroll with the page.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * AT_MOST with Integer.MAX_VALUE >> 2 (the largest size a MeasureSpec holds) makes the grid as
	 * tall as all of its rows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is dropped here; only the width spec from the parent still
		// limits the grid.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
