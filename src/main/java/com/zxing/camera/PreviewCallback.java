/*
 * Each request delivers at most one frame: the handler is taken and cleared under the lock, so a
 * late or second frame finds none and is dropped.
 */
package com.zxing.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * The camera's one-shot preview callback: hands the frame it gets (byte[] NV21, with the preview
 * width and height) to the handler that asked for it, once.
 */
final class PreviewCallback implements Camera.PreviewCallback {

	private Point cameraResolution;
	private Handler previewHandler;
	private int previewMessage;

	void setConfig(Point cameraResolution) {
		this.cameraResolution = cameraResolution;
	}

	synchronized void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Handler thePreviewHandler;
		int theMessage;
		synchronized (this) {
			thePreviewHandler = previewHandler;
			theMessage = previewMessage;
			previewHandler = null;
		}
		// The size is read once into a local; if no size is set yet, or there is no data, nothing
		// is sent.
		Point resolution = cameraResolution;
		if (thePreviewHandler != null && resolution != null && data != null) {
			Message message = thePreviewHandler.obtainMessage(theMessage, resolution.x, resolution.y, data);
			// The message is handled on the handler's own thread, not on the camera's callback
			// thread.
			message.sendToTarget();
		}
	}
}
