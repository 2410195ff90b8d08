/*
 * Keeps finished strokes in an off-screen bitmap and the stroke in progress in a Path. Touches
 * extend the path, and lifting the finger paints it into the bitmap. onDraw shows the bitmap with
 * the live path on top. That bitmap is what getPaintBitmap returns and what save writes.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: the finger draws black strokes on a white sheet the size of the view.
 * getTouched tells whether anything has been drawn since the last clear, and save writes the
 * sheet to a picture file (PNG for a ".png" name, JPEG otherwise).
 */
public class GestureSignatureView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Created in onSizeChanged; it is null until the view is laid out, which makes save throw.
	 */
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private float lastX;
	private float lastY;
	private boolean isTouched;

	public GestureSignatureView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap old = cacheBitmap;
		// On a resize, the old strokes are copied into the new bitmap at the top-left; parts
		// beyond a smaller size are lost.
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(cacheBitmap);
		cacheCanvas.drawColor(Color.WHITE);
		if (old != null) {
			cacheCanvas.drawBitmap(old, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				path.reset();
				path.moveTo(x, y);
				if (getParent() != null) {
					// Stops a scrolling parent from taking over the gesture, so vertical strokes
					// are not lost to scrolling.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Only move and up mark the pad as touched; a down that is cancelled without
				// moving leaves the flag false.
				isTouched = true;
				// Curving to the midpoint, with the last point as control, smooths the line: with
				// last point (0,0) and new point (10,4), the curve ends at (5,2).
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Cancel paints what was drawn so far but adds no final segment.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					path.lineTo(x, y);
					isTouched = true;
				}
				if (cacheCanvas != null) {
					cacheCanvas.drawPath(path, paint);
				}
				// Reset after painting so onDraw does not draw the finished stroke twice.
				path.reset();
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	/** Wipes the sheet back to white; getTouched is false again. */
	public void clear() {
		path.reset();
		if (cacheCanvas != null) {
			cacheCanvas.drawColor(Color.WHITE);
		}
		isTouched = false;
		invalidate();
	}

	/** Whether a stroke has been drawn since the view was made or last cleared. */
	public boolean getTouched() {
		return isTouched;
	}

	/** The drawn sheet, or null before the view has a size. */
	public Bitmap getPaintBitmap() {
		return cacheBitmap;
	}

	/**
	 * Writes the sheet to the file at path, making its folder if needed.
	 */
	public void save(String path) throws IOException {
		if (cacheBitmap == null) {
			throw new IOException("nothing to save: the signature view has no size yet");
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// The format follows the file name's ending, case-insensitively: "a.PNG" is PNG, while
		// "a.jpg" or any other name is JPEG, which stays lossy even at quality 100.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!cacheBitmap.compress(format, 100, out)) {
				throw new IOException("cannot write " + path);
			}
			out.flush();
		} finally {
			// Closed in finally so the file handle is released even when compress fails.
			out.close();
		}
	}
}
