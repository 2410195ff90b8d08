/*
 * ScrollView that leaves mostly horizontal drags to its children, by declining to intercept once
 * summed horizontal travel exceeds vertical travel.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollExtend extends ScrollView{
	private float xDistance, yDistance, xLast, yLast; // 滑动的距离

	public ScrollExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			// 获取当前的 x y 坐标
			xLast = e.getX();
			yLast = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = e.getX();
			final float curY = e.getY();
			// 累计 x y 方向的滑动距离
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// Example: moves of (10,3) then (5,4) sum to x 15 and y 7, so the child keeps the
			// gesture; otherwise ScrollView decides.
			if (xDistance > yDistance) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(e);
	}
}
