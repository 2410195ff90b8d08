/*
 * Draws three phase-shifted sine waves whose height follows the last level passed to inputDb. The
 * view redraws on every input or colour change.
 */
package com.nordaren.core.view.widget.talkview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 对讲时的声波: inputDb 送入的音量 (0..100) 决定波幅; 可在任何线程调用.
 */
public class XmTalkView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Declared volatile so that a level written off the UI thread is seen by onDraw.
	 */
	private volatile int db = 0;
	private float phase = 0f;

	public XmTalkView(Context context) {
		this(context, null);
	}

	public XmTalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		paint.setColor(Color.BLUE);
	}

	public void setWaveColor(int color) {
		paint.setColor(color);
		postInvalidate();
	}

	public void inputDb(int value) {
		// Clamps the level to 0..100, so 130 is stored as 100 and -5 as 0.
		db = Math.max(0, Math.min(100, value));
		postInvalidate();
	}

	public int getDb() {
		return db;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float mid = h / 2f;
		// Keeps a 10% floor on the amplitude. For h = 200, db = 0 gives 96 × 0.1 = 9.6 px, and db
		// = 100 gives about 96.9 px.
		float amp = (h / 2f - 4) * (0.1f + db / 110f);
		// Advances 0.6 rad only when a frame is drawn, so the wave moves only while redraws are
		// being triggered.
		phase += 0.6f;
		for (int k = 0; k < 3; k++) {
			path.reset();
			float a = amp * (1f - k * 0.3f);
			for (int x = 0; x <= w; x += 4) {
				// Fits two full periods across the width. Wave k is shifted by k rad and scaled by
				// 1, 0.7 and 0.4 of the amplitude.
				float y = mid + (float) (a * Math.sin(x * 2 * Math.PI / w * 2 + phase + k));
				if (x == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// Sets alpha to 255, 185 and 115 per wave, which overrides any alpha in the colour set
			// through setWaveColor.
			paint.setAlpha(255 - k * 70);
			canvas.drawPath(path, paint);
		}
	}
}
