/*
 * Shows or hides the clear icon by swapping the right compound drawable. Focus changes and text
 * changes both call setClearIconVisible. onTouchEvent treats the presence of that drawable as the
 * sign that the icon is showing.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear (x) icon at its right end: the icon shows while the field has focus and
 * holds text, and a tap on it empties the field. The right compound drawable set in the layout is
 * used as the icon; without one a grey round x is drawn.
 */
public class ClearEditText extends EditText implements TextWatcher {

	private Drawable mClearDrawable;
	/**
	 * Mirrors the focus state, so onTextChanged shows the icon only while the field is focused.
	 */
	private boolean hasFoucs;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 of getCompoundDrawables is the right drawable; it is read here before
		// setClearIconVisible(false) removes it.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			// 18 dp rounded to pixels: 50 px at density 2.75 (49.5 + 0.5).
			int size = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
			mClearDrawable = new ClearDrawable();
			mClearDrawable.setBounds(0, 0, size, size);
		} else if (mClearDrawable.getBounds().isEmpty()) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFoucs = focused;
		// Losing focus hides the icon even when text remains.
		setClearIconVisible(focused && getText().length() > 0);
	}

	/**
	 * A finger lifted inside the icon's column clears the text; every other touch is the
	 * EditText's own.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit column runs from the icon's left edge to the view's right edge, so the right
			// padding also counts as part of the target.
			int right = getWidth() - getPaddingRight();
			int left = right - mClearDrawable.getBounds().width();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				// Returning true consumes the up event, so the EditText does not also move the
				// cursor for this tap.
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] ds = getCompoundDrawables();
		// The left, top and bottom drawables are passed back unchanged.
		setCompoundDrawables(ds[0], ds[1], right, ds[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/** Grey filled circle with a white x. */
	private static class ClearDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		@Override
		public void draw(Canvas canvas) {
			Rect b = getBounds();
			float cx = b.exactCenterX();
			float cy = b.exactCenterY();
			// The x's arms reach 40% of the radius, and the stroke is a fifth of the radius: r =
			// 25 gives arms of 10 px each way and a 5 px stroke.
			float r = Math.min(b.width(), b.height()) / 2f;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0xbb, 0xbb, 0xbb));
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(r / 5f);
			float d = r * 0.4f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
