/*
 * Runs a looper on its own thread, with a DecodeHandler that accepts only QR codes and reads them
 * as UTF-8. The latch makes getHandler block until run has created that handler, so a caller can
 * start the thread and ask for the handler straight away.
 */
package com.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.android.abekj.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes the preview frames (QR codes), with its own looper and DecodeHandler.
 */
public final class DecodeThread extends Thread {

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final Map<DecodeHintType, Object> hints;
	private final CountDownLatch handlerInitLatch;
	private Handler handler;

	public DecodeThread(CaptureActivity activity, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		handlerInitLatch = new CountDownLatch(1);
		hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the formats to QR_CODE keeps the reader from trying other barcode types on
		// every frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
	}

	/** The decode thread's handler; waits until the thread has made it. */
	public Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, cameraManager, hints);
		// The latch is counted down before loop, because loop does not return until QUIT stops the
		// looper.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
