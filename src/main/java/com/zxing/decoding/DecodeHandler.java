/*
 * Receives DECODE messages that carry a preview frame and decodes the framing rectangle's part of
 * it with a MultiFormatReader limited by the given hints. It then posts DECODE_SUCCEEDED with the
 * Result, or DECODE_FAILED, to the activity's current handler. A QUIT message stops this thread's
 * looper, and every message after it is ignored. All decoding runs on the thread whose looper was
 * current when the handler was built.
 */
package com.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.abekj.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;
import com.zxing.comment.Constant;

import java.util.Map;

/**
 * Runs on the decode thread: decodes one preview frame (the framing rectangle's part of it) and
 * tells the activity's handler whether a QR code was found.
 */
final class DecodeHandler extends Handler {

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Once QUIT has set this to false, it stays false, and later messages are dropped even if they
	 * are still queued.
	 */
	private boolean running = true;

	DecodeHandler(CaptureActivity activity, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
		// Looper.myLooper() binds the handler to the thread that builds it. That thread must
		// already have called Looper.prepare, as DecodeThread.run does.
		super(Looper.myLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		switch (message.what) {
		case Constant.DECODE:
			// arg1 and arg2 carry the frame's width and height, and obj carries its bytes.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case Constant.QUIT:
			running = false;
			// Quitting ends Looper.loop in DecodeThread.run, so the decode thread can end.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the data within the viewfinder rectangle.
	 *
	 * @param data   the preview frame (NV21)
	 * @param width  the width of the preview frame
	 * @param height the height of the preview frame
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		try {
			// The camera manager cuts the framing rectangle out of the full frame, so only that
			// area is binarized and searched.
			PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			rawResult = multiFormatReader.decodeWithState(bitmap);
		} catch (ReaderException re) {
			// no QR code in this frame
		} catch (RuntimeException re) {
			// a frame of another size than the preview's
		} finally {
			// reset runs after every frame, success or failure, so the next frame starts from a
			// clean reader. decodeWithState keeps the hints between frames.
			multiFormatReader.reset();
		}

		// The handler is fetched only after decoding. If the activity has none, the result is
		// discarded and nothing is posted.
		Handler handler = activity.getHandler();
		if (handler == null) {
			return;
		}
		if (rawResult != null) {
			Message message = Message.obtain(handler, Constant.DECODE_SUCCEEDED, rawResult);
			message.sendToTarget();
		} else {
			Message message = Message.obtain(handler, Constant.DECODE_FAILED);
			message.sendToTarget();
		}
	}
}
