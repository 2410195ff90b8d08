/*
 * Runs a scan loop on the main thread. In PREVIEW, each failed decode asks for the next frame and
 * each finished focus run asks for another. A success switches to SUCCESS, which stops both loops
 * until restartPreviewAndDecode is called. quitSynchronously moves to DONE and shuts down the
 * decode thread.
 */
package com.zxing.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.abekj.activity.CaptureActivity;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.DecodeThread;

/**
 * The scan screen's main-thread handler: starts the preview and the decode thread, asks the camera
 * for frames until one decodes, and hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private final CameraManager cameraManager;
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		// The decode thread is started before any frame is requested, because frames go to its
		// handler.
		decodeThread = new DecodeThread(activity, cameraManager);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below run its first round,
		// since it only acts from that state.
		state = State.SUCCESS;
		// Start ourselves capturing previews and decoding.
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case Constant.AUTO_FOCUS:
			// When one auto focus pass finishes, start another (only while scanning).
			if (state == State.PREVIEW) {
				cameraManager.requestAutoFocus(this, Constant.AUTO_FOCUS);
			}
			break;
		case Constant.RESTART_PREVIEW:
			restartPreviewAndDecode();
			break;
		case Constant.DECODE_SUCCEEDED:
			// Frames stop here: no new frame is asked for until RESTART_PREVIEW or a call to
			// restartPreviewAndDecode.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj);
			break;
		case Constant.DECODE_FAILED:
			// We're decoding as fast as possible, so when one decode fails, start another.
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), Constant.DECODE);
			break;
		default:
			break;
		}
	}

	/** Stops the preview and the decode thread; the handler does nothing more afterwards. */
	public void quitSynchronously() {
		// DONE is set first, so late focus or restart messages do nothing.
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), Constant.QUIT);
		quit.sendToTarget();
		try {
			// Wait at most half a second; should be enough time, and onPause() will timeout quickly
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Be absolutely sure we don't send any queued up messages
		removeMessages(Constant.DECODE_SUCCEEDED);
		removeMessages(Constant.DECODE_FAILED);
		removeMessages(Constant.AUTO_FOCUS);
	}

	/** Scans again after a result (or at the start): asks for a frame and for focus. */
	public void restartPreviewAndDecode() {
		// Acts only from SUCCESS, so a restart while scanning does not add a second frame or focus
		// request.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), Constant.DECODE);
			cameraManager.requestAutoFocus(this, Constant.AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}
}
