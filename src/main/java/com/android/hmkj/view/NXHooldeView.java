/*
 * Callers set the start and end points and an optional end listener, add the view to a window,
 * then call startBeizerAnimation. A ValueAnimator drives t from 0 to 1; each update computes a
 * curve point into currentX and currentY and invalidates, and onDraw paints the dot there only
 * while flying is set. finish is the single exit, used both when a point is missing and when the
 * animator ends, so on either path the view removes itself and the listener is called.
 */
package com.android.hmkj.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

/**
 * The add-to-cart flight: a red dot that flies from the start point to the end point (window
 * coordinates, the view being added to the window's decor view) along a curve arching above
 * both. At the end the view removes itself and calls EndAction.
 */
public class NXHooldeView extends View {

	public interface EndBeizerAnimation {
		void EndAction();
	}

	private static final long DURATION = 800;

	private Point startPosition;
	private Point endPosition;
	private float currentX;
	private float currentY;
	private boolean flying;
	private EndBeizerAnimation endListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public NXHooldeView(Context context) {
		super(context);
		// Eight dp converted to pixels, so the dot keeps its physical size on any screen; e.g.
		// density 3 gives a 24 px radius.
		radius = 8 * context.getResources().getDisplayMetrics().density;
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
	}

	public void setStartPosition(Point startPosition) {
		this.startPosition = startPosition;
	}

	public void setEndPosition(Point endPosition) {
		this.endPosition = endPosition;
	}

	public void setCallBackListener(EndBeizerAnimation endListener) {
		this.endListener = endListener;
	}

	/**
	 * Flies along a quadratic Bézier curve whose control point lies midway across and above the
	 * higher of the two points.
	 */
	public void startBeizerAnimation() {
		if (startPosition == null || endPosition == null) {
			finish();
			return;
		}
		final float x0 = startPosition.x;
		final float y0 = startPosition.y;
		final float x2 = endPosition.x;
		final float y2 = endPosition.y;
		final float x1 = (x0 + x2) / 2f;
		// The control point rises above the higher point by half the horizontal distance plus four
		// radii; e.g. start (100, 800), end (500, 100) and radius 24 give (300, 100 − 200 − 96) =
		// (300, −196). Screen y grows downward, so subtracting lifts the arc.
		final float y1 = Math.min(y0, y2) - Math.abs(x2 - x0) / 2f - radius * 4;
		currentX = x0;
		currentY = y0;
		flying = true;
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(DURATION);
		// With AccelerateInterpolator t advances slowly at first, so the dot speeds up as it nears
		// the end point.
		animator.setInterpolator(new AccelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				float u = 1 - t;
				// Quadratic Bézier u²·P0 + 2tu·P1 + t²·P2 with u = 1 − t: at t = 0 it gives the
				// start point, at t = 1 the end point.
				currentX = u * u * x0 + 2 * t * u * x1 + t * t * x2;
				currentY = u * u * y0 + 2 * t * u * y1 + t * t * y2;
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}
		});
		animator.start();
	}

	private void finish() {
		flying = false;
		// A view that was never added has no parent, and then nothing is removed but the listener
		// is still called.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		if (endListener != null) {
			endListener.EndAction();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (flying) {
			canvas.drawCircle(currentX, currentY, radius, paint);
		}
	}
}
