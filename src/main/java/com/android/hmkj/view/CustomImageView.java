/*
 * Clips the canvas to a rounded rectangle covering the whole view before ImageView draws, and
 * restores the canvas afterwards.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners, for goods pictures and banner pages: whatever it shows is clipped
 * to a rounded rectangle of the view's size.
 */
public class CustomImageView extends ImageView {

	// Corner radius in dp.
	private static final float RADIUS_DP = 5f;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is converted to pixels once, in the constructor: 5 dp at density 3 is 15 px.
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A view with no size skips the clip and draws as a plain ImageView would.
		if (w > 0 && h > 0) {
			clipPath.reset();
			rect.set(0, 0, w, h);
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
