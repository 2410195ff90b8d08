/*
 * Draws a translucent mask around the camera manager's framing rectangle, an optional one-pixel
 * border, eight bars forming its corners, and a horizontal scan line that moves down a few pixels
 * on each draw. Nothing is drawn until setCameraManager has supplied a manager that returns a
 * framing rectangle. Colours come from a ZxingConfig that is never null. The animation drives
 * itself: each onDraw schedules a redraw of only the frame's area after ANIMATION_DELAY, and
 * scanLineTop carries the line's position from one draw to the next.
 */
package com.zxing.comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zxing.camera.CameraManager;

/**
 * Lies over the camera preview: darkens everything outside the framing rectangle and draws its
 * corners and a scan line moving down inside it.
 */
public final class ViewfinderView extends View {

	/**
	 * Milliseconds between animation frames, so at most about 66 redraws per second.
	 */
	private static final long ANIMATION_DELAY = 15L;
	/**
	 * Black with alpha 0x60 (96 of 255), about 38% opaque.
	 */
	private static final int MASK_COLOR = 0x60000000;

	private final Paint paint;
	private final int cornerLength;
	private final int cornerWidth;
	private final int scanLineHeight;
	private final int scanLineStep;
	private CameraManager cameraManager;
	private ZxingConfig config;
	/**
	 * -1 lies above any non-negative frame.top, so the first draw puts the line at the top of the
	 * frame.
	 */
	private int scanLineTop = -1;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float density = context.getResources().getDisplayMetrics().density;
		// These sizes are given in dp and converted to pixels, with a floor of one pixel. On a
		// density-3 screen a corner is 60 px long and 9 px thick, and the line is 6 px high and
		// moves 9 px per frame.
		cornerLength = Math.round(20 * density);
		cornerWidth = Math.max(1, Math.round(3 * density));
		scanLineHeight = Math.max(1, Math.round(2 * density));
		scanLineStep = Math.max(1, Math.round(3 * density));
		config = new ZxingConfig();
	}

	public void setZxingConfig(ZxingConfig config) {
		// A null config falls back to the defaults, so onDraw never has to check for null.
		this.config = config != null ? config : new ZxingConfig();
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four bands cover everything outside the frame without overlapping: full-width strips
		// above and below it, and side strips only as tall as the frame. No pixel is darkened
		// twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// The border line
		if (config.getFrameLineColor() != 0) {
			// A colour of 0, which is also ZxingConfig's default, means no border is drawn.
			paint.setColor(config.getFrameLineColor());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			canvas.drawRect(frame, paint);
			// The style is set back to FILL so the corners and scan line below are drawn as filled
			// rectangles.
			paint.setStyle(Paint.Style.FILL);
		}

		// The four corners
		paint.setColor(config.getReactColor());
		// Each corner is two overlapping bars anchored at that corner: one cornerLength wide and
		// cornerWidth tall, the other cornerWidth wide and cornerLength tall.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// The scan line, moving down and starting again at the top
		if (scanLineTop < frame.top || scanLineTop > frame.bottom - scanLineHeight) {
			// The line's previous position is tested first. The line returns to frame.top if that
			// position is above the frame or below frame.bottom minus scanLineHeight; this also
			// covers a frame that has moved since the last draw.
			scanLineTop = frame.top;
		} else {
			// Otherwise the line moves down one step from where it was drawn last time.
			scanLineTop += scanLineStep;
		}
		paint.setColor(config.getScanLineColor());
		// The line is inset by cornerWidth on both sides, so it runs between the vertical corner
		// bars.
		canvas.drawRect(frame.left + cornerWidth, scanLineTop, frame.right - cornerWidth,
				scanLineTop + scanLineHeight, paint);

		// Request another update at the animation interval, but only repaint the framing rect
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Draws the viewfinder again (when scanning starts again). */
	public void drawViewfinder() {
		// This invalidates the whole view, unlike the partial redraw that onDraw posts, so the
		// mask outside the frame is drawn again too.
		invalidate();
	}
}
