// Stand-in for the camera SDK's native video decoder view (OpenGL surface fed by the native decoder).
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the camera SDK's native video decoder view (an OpenGL surface that the native
 * library renders decoded H.264 frames into). Here it is a plain View that shows the frame the
 * camera stand-in hands it: a picture, or when the camera has none a dark frame with a caption.
 */
public class XmGlView extends View implements IXmGlView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private volatile Bitmap frame;
	private volatile String caption;

	public XmGlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(32);
	}

	/** 显示一帧 (任何线程) */
	public void showFrame(Bitmap bitmap, String caption) {
		this.frame = bitmap;
		this.caption = caption;
		postInvalidate();
	}

	/** 清屏 */
	public void clearFrame() {
		this.frame = null;
		this.caption = null;
		postInvalidate();
	}

	public Bitmap getFrame() {
		return frame;
	}

	public String getCaption() {
		return caption;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.BLACK);
		Bitmap b = frame;
		if (b != null && !b.isRecycled()) {
			canvas.drawBitmap(b, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		String c = caption;
		if (c != null) {
			canvas.drawText(c, getWidth() / 2f, getHeight() - 24, paint);
		}
	}
}
