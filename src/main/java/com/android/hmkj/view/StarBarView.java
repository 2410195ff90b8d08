/*
 * starMark is the single piece of state: onDraw fills each star by how much of the mark falls on
 * it, touch events turn the finger's x into a new mark, and setStarMark sets it from code. Every
 * new value goes through adjust, which clamps to 0–5 and rounds according to integerMark. Stars of
 * 20 dp with 6 dp gaps fix the measured size.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars for a rating. Touching or dragging along the row sets the mark (0 to 5) and
 * tells the listener; with setIntegerMark(true) the mark is rounded up to whole stars, otherwise it
 * follows the finger in tenths.
 */
public class StarBarView extends View {

	public interface OnStarChangeListener {
		void onStarChange(float mark);
	}

	private static final int STAR_COUNT = 5;
	private static final int STAR_ON = Color.rgb(0xff, 0xb4, 0x00);
	private static final int STAR_OFF = Color.rgb(0xdd, 0xdd, 0xdd);

	private float starMark;
	private boolean integerMark;
	private OnStarChangeListener onStarChangeListener;

	private final int starSize;
	private final int starSpacing;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path starPath = new Path();

	public StarBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		starSize = (int) (20 * density + 0.5f);
		starSpacing = (int) (6 * density + 0.5f);
		setClickable(true);
	}

	public void setIntegerMark(boolean integerMark) {
		this.integerMark = integerMark;
	}

	/** Sets the mark (kept within 0 to 5) without calling the listener. */
	public void setStarMark(float mark) {
		starMark = adjust(mark);
		invalidate();
	}

	public float getStarMark() {
		return starMark;
	}

	public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
		this.onStarChangeListener = onStarChangeListener;
	}

	private float adjust(float mark) {
		if (mark < 0) {
			mark = 0;
		}
		if (mark > STAR_COUNT) {
			mark = STAR_COUNT;
		}
		if (integerMark) {
			// Rounding up means touching any part of a star selects it fully; e.g. 2.1 becomes 3.
			return (float) Math.ceil(mark);
		}
		// To the nearest tenth; e.g. 3.46 → round(34.6) = 35 → 3.5.
		return Math.round(mark * 10) / 10f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2, stars are 40 px and gaps 12 px, so the width is 5·40 + 4·12 = 248 px plus
		// padding.
		int w = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing;
		int h = getPaddingTop() + getPaddingBottom() + starSize;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float x = event.getX() - getPaddingLeft();
				float step = starSize + starSpacing;
				int index = (int) (x / step);
				// Fraction of the way across the touched star, clamped so a touch in a gap counts
				// the whole star; e.g. step 52, star 40, x 120: index 2, (120 − 104)/40 = 0.4,
				// mark 2.4; x 150 gives 1.15 → 1, mark 3.
				float inStar = Math.min(1f, Math.max(0f, (x - index * step) / starSize));
				float mark = adjust(index + inStar);
				// The listener fires only when the adjusted mark changes, so a drag that stays
				// within one rounding step does not repeat it.
				if (mark != starMark) {
					starMark = mark;
					invalidate();
					if (onStarChangeListener != null) {
						onStarChangeListener.onStarChange(starMark);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					performClick();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float top = getPaddingTop();
		for (int i = 0; i < STAR_COUNT; i++) {
			float left = getPaddingLeft() + i * (starSize + starSpacing);
			buildStar(left, top);
			paint.setColor(STAR_OFF);
			canvas.drawPath(starPath, paint);
			// For example, mark 2.4 fills stars 0 and 1 fully, star 2 for 0.4 of its width from
			// the left, and leaves stars 3 and 4 grey.
			float fill = Math.min(1f, Math.max(0f, starMark - i));
			if (fill > 0f) {
				canvas.save();
				canvas.clipRect(left, top, left + starSize * fill, top + starSize);
				paint.setColor(STAR_ON);
				canvas.drawPath(starPath, paint);
				canvas.restore();
			}
		}
	}

	/** Five-pointed star filling the square at (left, top) of side starSize. */
	private void buildStar(float left, float top) {
		starPath.reset();
		float cx = left + starSize / 2f;
		float cy = top + starSize / 2f;
		float outer = starSize / 2f;
		float inner = outer * 0.4f;
		for (int k = 0; k < 10; k++) {
			// Ten vertices 36° apart, starting straight up at −90° and alternating outer tips with
			// inner corners at 0.4 of the outer radius.
			double angle = Math.toRadians(-90 + k * 36);
			float r = (k % 2 == 0) ? outer : inner;
			float px = (float) (cx + r * Math.cos(angle));
			float py = (float) (cy + r * Math.sin(angle));
			if (k == 0) {
				starPath.moveTo(px, py);
			} else {
				starPath.lineTo(px, py);
			}
		}
		starPath.close();
	}
}
