/*
 * The handler serves one callback only: it is cleared after sending, so each focus run needs a
 * fresh setHandler.
 */
package com.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * The camera's auto-focus callback: when a focus run ends it sends the asked-for message to the
 * handler after a pause, so that the handler can ask for the next focus run.
 */
final class AutoFocusCallback implements Camera.AutoFocusCallback {

	/**
	 * A pause of 1.5 seconds before the handler sees the message spaces out the focus runs.
	 */
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private Handler autoFocusHandler;
	private int autoFocusMessage;

	synchronized void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
		this.autoFocusHandler = autoFocusHandler;
		this.autoFocusMessage = autoFocusMessage;
	}

	@Override
	public synchronized void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			// The message's obj is the success flag, boxed as a Boolean.
			Message message = autoFocusHandler.obtainMessage(autoFocusMessage, success);
			autoFocusHandler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
			autoFocusHandler = null;
		}
	}
}
