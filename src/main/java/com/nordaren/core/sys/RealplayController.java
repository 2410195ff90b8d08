/*
 * Starts live view of one camera and switches its stream. xmStart refuses while a play runs or a
 * start is pending, sets the starting flag and makes the native call on a TaskExecutor thread; the
 * sink reports the first frame to the detail-stream listener and rates for the current play only.
 * Results are posted to the main thread, and xmSwitchStream acts only on the play id current at
 * the call.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnGetDetailStreamListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.utils.executor.TaskExecutor;

/**
 * Live view of one camera.
 */
class RealplayController extends BasePlayController implements IXmRealplayCameraCtrl {
	/**
	 * Starts at ModeAdapter and changes only after the camera accepts a switch.
	 */
	private volatile XmStreamMode streamMode = XmStreamMode.ModeAdapter;
	private volatile OnGetDetailStreamListener detailListener;
	/**
	 * Covers the gap between queuing a start and learning its id, so a second xmStart in that
	 * window is refused.
	 */
	private volatile boolean starting = false;

	RealplayController(Listener owner) {
		super(owner);
	}

	@Override
	public boolean xmStart(final IXmGlView glView, final int cameraId, final OnXmStartResultListener listener) {
		// A refused start reports a fixed error code to the listener and returns false.
		if (isPlaying() || starting) {
			if (listener != null) {
				MainCallbacks.post(new Runnable() {
					@Override
					public void run() {
						listener.onStartErr(new XmErrInfo(139L, 500001L, "task already running"));
					}
				});
			}
			return false;
		}
		starting = true;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The sink exists before its id does, so the callbacks read the id through this
				// array and see 0 until it is stored.
				final int[] idHolder = new int[1];
				int id = bridge().native_xmStartRealplay(cameraId, glView, new NativeBridge.StreamSink() {
					@Override
					public void onFirstFrame(final int streamType, final int size) {
						final OnGetDetailStreamListener l = detailListener;
						if (l == null) {
							return;
						}
						MainCallbacks.post(new Runnable() {
							@Override
							public void run() {
								// Both callbacks fire for the first frame, in this order.
								l.onGetStream();
								l.onGetDetailStream(streamType, size);
							}
						});
					}

					@Override
					public void onStreamRate(long videoKBps, long audioKBps) {
						if (playId == idHolder[0]) {
							deliverRate(videoKBps, audioKBps);
						}
					}
				});
				idHolder[0] = id;
				// Cleared before the branch, so both the failure and the success path leave the
				// flag clear.
				starting = false;
				if (id <= 0) {
					final XmErrInfo err = system().xmGetErrInfo();
					if (listener != null) {
						MainCallbacks.post(new Runnable() {
							@Override
							public void run() {
								listener.onStartErr(err);
							}
						});
					}
					return;
				}
				onStarted(id, cameraId, glView);
				final int playIdFinal = id;
				if (listener != null) {
					MainCallbacks.post(new Runnable() {
						@Override
						public void run() {
							listener.onStartSuc(true, 0, playIdFinal);
						}
					});
				}
			}
		});
		// True only means the start was queued; the outcome arrives through the listener.
		return true;
	}

	@Override
	public boolean xmSwitchStream(final XmStreamMode mode, OnXmSimpleListener listener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(listener);
		// Read once, so the switch targets the play that was current at the call even if it
		// changes before the worker runs.
		final int id = playId;
		if (id <= 0) {
			if (l != null) {
				l.onErr(new XmErrInfo(142L, 11502L, "not playing"));
			}
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The enum's ordinal is what the camera receives, so reordering the XmStreamMode
				// constants changes the value sent.
				if (bridge().native_xmSwitchStream(id, mode.ordinal())) {
					streamMode = mode;
					if (l != null) {
						l.onSuc();
					}
				} else if (l != null) {
					l.onErr(system().xmGetErrInfo());
				}
			}
		});
		return true;
	}

	@Override
	public XmStreamMode getStreamMode() {
		return streamMode;
	}

	@Override
	public void setOnGetDetailStreamListener(OnGetDetailStreamListener listener) {
		detailListener = listener;
	}
}
