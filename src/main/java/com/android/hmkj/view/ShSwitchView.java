/*
 * State is kept in two fields: isOn, the logical state, and progress, the knob position that
 * onDraw reads both for the knob and for the track colour. setOn(on, animated) changes isOn at
 * once and moves progress either directly or through a ValueAnimator. A tap goes from onTouchEvent
 * to performClick to the animated setOn, and only then is the listener told the new state.
 */
package com.android.hmkj.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS-style on/off switch: a rounded track, green when on, with a white knob that slides to the
 * right when on. A tap toggles it and tells the listener; setOn changes it from code without
 * telling the listener.
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private static final int ON_COLOR = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int OFF_COLOR = Color.rgb(0xe5, 0xe5, 0xe5);
	private static final long ANIM_DURATION = 200;

	private boolean isOn;
	/** 0 = knob at the left (off) … 1 = knob at the right (on). */
	private float progress;
	private ValueAnimator animator;
	private OnSwitchStateChangeListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	public void setOn(boolean on) {
		setOn(on, false);
	}

	/**
	 * Sets the state without calling the listener; with animated the knob slides there.
	 */
	public void setOn(boolean on, boolean animated) {
		isOn = on;
		float target = on ? 1f : 0f;
		// Cancelling the running animator keeps two animators from writing progress; the new one
		// starts from the knob's current position, so a quick second tap reverses smoothly.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (animated) {
			animator = ValueAnimator.ofFloat(progress, target);
			animator.setDuration(ANIM_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					progress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			progress = target;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true for the down event is what makes the view receive the later up
				// event.
				return true;
			case MotionEvent.ACTION_UP:
				// The toggle happens only when the finger lifts inside the view's bounds, so
				// sliding off before lifting leaves the state unchanged.
				if (event.getX() >= 0 && event.getX() <= getWidth()
						&& event.getY() >= 0 && event.getY() <= getHeight()) {
					performClick();
				}
				return true;
			default:
				return true;
		}
	}

	/** A click flips the switch and reports the new state. */
	@Override
	public boolean performClick() {
		super.performClick();
		setOn(!isOn, true);
		if (listener != null) {
			listener.onSwitchStateChange(isOn);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the spec is EXACTLY or a smaller AT_MOST; e.g. at
		// density 2 the default is 102 × 62 px.
		int w = resolveSize((int) (51 * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (31 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float r = h / 2f;
		// Track: grey outline with white inside when off, filled green when on.
		rect.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(blend(OFF_COLOR, ON_COLOR, progress));
		canvas.drawRoundRect(rect, r, r, paint);
		float border = Math.max(1f, h / 16f);
		// The white inner shape shrinks as progress grows and disappears at 1; e.g. at progress
		// 0.5 it is half the inner size.
		float inner = 1f - progress;
		if (inner > 0f) {
			float cx = left + w / 2f;
			float cy = top + h / 2f;
			float iw = (w / 2f - border) * inner;
			float ih = (h / 2f - border) * inner;
			rect.set(cx - iw, cy - ih, cx + iw, cy + ih);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rect, ih, ih, paint);
		}
		// Knob.
		float knobR = r - border;
		// The knob centre moves from left + r when off to left + w − r when on; e.g. w 102 and h
		// 62 give r 31 and a centre going from 31 to 71 past the left padding.
		float cxKnob = left + r + (w - 2 * r) * progress;
		paint.setColor(Color.rgb(0xd0, 0xd0, 0xd0));
		canvas.drawCircle(cxKnob, top + r, knobR, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cxKnob, top + r, knobR - border / 2f, paint);
	}

	private static int blend(int from, int to, float f) {
		// Each channel is interpolated linearly and truncated; e.g. red from 0xe5 (229) to 0x4c
		// (76) at f 0.5 gives 229 − 76.5 = 152.
		int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
		int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
		int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
		int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
		return Color.argb(a, r, g, b);
	}
}
