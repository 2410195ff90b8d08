/*
 * setProgress and setText store clamped values and call postInvalidate, which may be called from
 * any thread; onDraw redraws everything from those two fields each time. The grey circle, the
 * coloured arc and the centred text share one Paint whose style, stroke width and colour are set
 * again before each part is drawn.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring with a text in its middle: a grey ring with the progress part drawn over it
 * in colour, clockwise from the top. The full ring is 90, the seconds of the camera-binding
 * countdown it shows.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 90;
	private static final int RING_COLOR = Color.rgb(0xdd, 0xdd, 0xdd);
	private static final int PROGRESS_COLOR = Color.rgb(0xff, 0x66, 0x00);
	private static final int TEXT_COLOR = Color.rgb(0xff, 0x66, 0x00);

	private int progress;
	private String text = "";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float ringWidth;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringWidth = 4 * context.getResources().getDisplayMetrics().density;
	}

	/** Progress out of 90, kept within 0 to 90. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(MAX, progress));
		postInvalidate();
	}

	/** Text drawn in the middle of the ring. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the ring width is subtracted because the stroke is centred on the radius; e.g. a
		// 100×80 view with a 12 px ring gives radius 40 − 6 = 34, keeping the stroke inside the
		// view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2f;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(RING_COLOR);
		canvas.drawCircle(cx, cy, radius, paint);

		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(PROGRESS_COLOR);
		// The sweep is progress/90 of a full turn starting at −90°, the top; e.g. progress 30
		// sweeps 120° clockwise.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(radius * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Moving the baseline by minus half of ascent plus descent centres the glyphs vertically
		// on cy rather than sitting them on it.
		canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
	}
}
