/*
 * Keeps the state that one live or playback stream needs. playId ties every native call to the
 * running stream, and onStarted and onEnded set and clear it. The audio flag outlives streams: a
 * closePlayAudio made before a start is applied in onStarted, and open or close act on the running
 * stream at once. Capture and stop-record do their native work on TaskExecutor and answer through
 * MainCallbacks-wrapped listeners. Record begin and end events go to every registered record
 * listener on the main thread, and ending the stream clears the recording flag.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.INordaRenCaptureCtrl;
import com.nordaren.core.sysInterface.INordaRenCtrl;
import com.nordaren.core.sysInterface.INordaRenRecordCtrl;
import com.nordaren.core.sysInterface.INordaRenStreamCalculator;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.utils.executor.TaskExecutor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What live view and playback share: one stream at a time, its sound, snapshots, local recording
 * and the rate listener. Listener calls happen on the main thread.
 */
abstract class BasePlayController extends SystemModule implements INordaRenCtrl, INordaRenCaptureCtrl,
		INordaRenRecordCtrl, INordaRenStreamCalculator {

	/** the running stream's id, 0 when none */
	volatile int playId = 0;
	/**
	 * Camera of the running stream. onStarted sets it and onEnded leaves it unchanged.
	 */
	volatile int cameraId = 0;
	volatile IXmGlView glView;
	/**
	 * Starts true, so a stream plays sound unless closePlayAudio was called. The value is kept
	 * from one stream to the next.
	 */
	private volatile boolean audioOpen = true;
	/**
	 * Set only after native_xmStartRecord succeeds. xmStopRecord clears it before its native call,
	 * and onEnded clears it for the current stream.
	 */
	private volatile boolean recording = false;
	private volatile OnStreamRateListener rateListener;
	/**
	 * Copy-on-write, so listeners can be added or removed while a notification loop on another
	 * thread walks the list.
	 */
	private final List<OnXmRecordEventListener> recordListeners = new CopyOnWriteArrayList<>();

	BasePlayController(Listener owner) {
		super(owner);
	}

	NativeBridge bridge() {
		return system().jni;
	}

	/** a sink's rate callback */
	void deliverRate(final long video, final long audio) {
		// The listener is read once, so the posted Runnable calls the listener seen here even if
		// another is registered meanwhile. Rates that arrive with no listener are dropped.
		final OnStreamRateListener l = rateListener;
		if (l == null) {
			return;
		}
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				l.onStreamRate(video, audio);
			}
		});
	}

	void onStarted(int id, int camId, IXmGlView view) {
		playId = id;
		cameraId = camId;
		glView = view;
		// Audio is only switched natively when it was closed; nothing is called for the open case.
		if (!audioOpen) {
			bridge().native_xmSetPlayAudio(id, false);
		}
	}

	void onEnded(int id) {
		// A stale id is ignored, so ending an old stream cannot clear the id or recording flag of
		// a newer one.
		if (playId == id) {
			playId = 0;
			recording = false;
		}
	}

	@Override
	public boolean isPlaying() {
		return playId > 0;
	}

	@Override
	public boolean xmStop(int id) {
		if (id <= 0) {
			return false;
		}
		// The native result is returned, but local state is cleared either way, so isPlaying turns
		// false even when the native stop fails.
		boolean ok = bridge().native_xmStopPlay(id);
		onEnded(id);
		return ok;
	}

	void stopAll() {
		// Copied to a local because playId is volatile and may be cleared between the check and
		// the stop.
		int id = playId;
		if (id > 0) {
			xmStop(id);
		}
	}

	@Override
	public void openPlayAudio() {
		audioOpen = true;
		if (playId > 0) {
			bridge().native_xmSetPlayAudio(playId, true);
		}
	}

	@Override
	public void closePlayAudio() {
		audioOpen = false;
		if (playId > 0) {
			bridge().native_xmSetPlayAudio(playId, false);
		}
	}

	@Override
	public boolean isPlayAudioOpen() {
		return audioOpen;
	}

	@Override
	public void registerOnStreamRateListener(OnStreamRateListener listener) {
		rateListener = listener;
	}

	@Override
	public boolean xmCapture(final String dirPath, final String fileName, OnXmListener<String> listener) {
		final OnXmListener<String> l = MainCallbacks.wrap(listener);
		// The id is captured now, so the snapshot targets this stream even if playId changes
		// before the task runs.
		final int id = playId;
		if (id <= 0) {
			l.onErr(new XmErrInfo(140L, 11502L, "not playing"));
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// For example, dirPath "/sdcard/x" and fileName "a.jpg" give "/sdcard/x/a.jpg".
				String path = new File(dirPath, fileName).getAbsolutePath();
				if (bridge().native_xmCapture(id, path)) {
					l.onSuc(path);
				} else {
					l.onErr(system().xmGetErrInfo());
				}
			}
		});
		return true;
	}

	@Override
	public boolean xmRecord(String dirPath, String fileName) {
		int id = playId;
		// A second start while recording returns false and makes no native call.
		if (id <= 0 || recording) {
			return false;
		}
		final String path = new File(dirPath, fileName).getAbsolutePath();
		if (!bridge().native_xmStartRecord(id, path)) {
			return false;
		}
		recording = true;
		// Begin events are posted, one per listener, only after the native start succeeded.
		for (final OnXmRecordEventListener r : recordListeners) {
			MainCallbacks.post(new Runnable() {
				@Override
				public void run() {
					r.onRecordBegin(path);
				}
			});
		}
		return true;
	}

	@Override
	public void xmStopRecord(OnXmListener<String> onXmListener) {
		final OnXmListener<String> l = MainCallbacks.wrap(onXmListener);
		final int id = playId;
		// Reports "not recording" when the flag is off or no stream runs; no native call is made.
		if (!recording || id <= 0) {
			if (l != null) {
				l.onErr(new XmErrInfo(141L, 500000L, "not recording"));
			}
			return;
		}
		// Cleared before the asynchronous stop, so a repeated xmStopRecord reports an error and
		// does not stop twice.
		recording = false;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String path = bridge().native_xmStopRecord(id);
				// A null path from the native stop means failure. End events go out only when a
				// path is returned, and they go before the caller's success.
				if (path == null) {
					if (l != null) {
						l.onErr(system().xmGetErrInfo());
					}
					return;
				}
				for (final OnXmRecordEventListener r : recordListeners) {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							r.onRecordEnd(path);
						}
					});
				}
				if (l != null) {
					l.onSuc(path);
				}
			}
		});
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	@Override
	public boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener listener) {
		// Null and duplicate listeners are refused with false.
		if (listener == null || recordListeners.contains(listener)) {
			return false;
		}
		return recordListeners.add(listener);
	}

	@Override
	public boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener listener) {
		return recordListeners.remove(listener);
	}
}
