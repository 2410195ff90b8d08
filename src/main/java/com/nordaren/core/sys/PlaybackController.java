/*
 * Starts and restarts recording playback. xmStartPlayback checks permission and the file on the
 * caller's thread, then makes the native start call on a TaskExecutor thread; the sink it
 * registers forwards cache progress, the end of playback and stream rates. xmContinewPlayback
 * stops the given play id and restarts on the view and camera held by the base controller, failing
 * when no view is held. Listener results reach the main thread through MainCallbacks.wrap.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.utils.executor.TaskExecutor;

/**
 * Playback of the camera's recordings. Buffering progress goes to the cache-position callback,
 * the end of a file to the system's OnXmPlaybackComplete listeners.
 */
class PlaybackController extends BasePlayController implements IXmPlaybackCameraCtrl {
	/**
	 * Volatile so that a callback set by the app after a start is seen by later progress callbacks
	 * from the sink.
	 */
	private volatile XmSysDataDef.XmPlaybackPosCallback posCallback;

	PlaybackController(Listener owner) {
		super(owner);
	}

	@Override
	public boolean xmStartPlayback(final IXmGlView gLSurfaceView, final int channel, final XmRemoteFile remoteFile,
			final int playTime, OnXmListener<Integer> xmListener) {
		// Wrapped once here, so every onSuc and onErr below, even those from the worker, lands on
		// the main thread.
		final OnXmListener<Integer> l = MainCallbacks.wrap(xmListener);
		if (!system().xmCheckPermisson(XmPermissonAction.Ctrl_Playback, channel)) {
			if (l != null) {
				// Fails fast with fixed error codes before any worker is started, and the method
				// then returns false.
				l.onErr(new XmErrInfo(143L, 40002L, ""));
			}
			return false;
		}
		if (remoteFile == null) {
			if (l != null) {
				l.onErr(new XmErrInfo(143L, 14000L, "illegal param"));
			}
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The sink exists before the native call returns its id, so the callbacks read the
				// id through this array and see 0 until it is stored.
				final int[] idHolder = new int[1];
				int id = bridge().native_xmStartPlayback(channel, gLSurfaceView, remoteFile, playTime,
						new NativeBridge.PlaybackSink() {
							@Override
							public void onCachePos(final int percent) {
								final XmSysDataDef.XmPlaybackPosCallback cb = posCallback;
								if (cb != null) {
									MainCallbacks.post(new Runnable() {
										@Override
										public void run() {
											cb.onPlaybackPos(percent);
										}
									});
								}
							}

							@Override
							public void onPlayOver() {
								onEnded(idHolder[0]);
								system().distributor().firePlaybackOver(new XmRemotePlayOver(channel, idHolder[0]));
							}

							@Override
							public void onFirstFrame(int streamType, int size) {
							}

							@Override
							public void onStreamRate(long videoKBps, long audioKBps) {
								// Rate updates from a playback that is no longer the current one
								// are dropped.
								if (playId == idHolder[0]) {
									deliverRate(videoKBps, audioKBps);
								}
							}
						});
				idHolder[0] = id;
				// A zero or negative id means the native start failed, and the error is then taken
				// from the system's last error.
				if (id <= 0) {
					if (l != null) {
						l.onErr(system().xmGetErrInfo());
					}
					return;
				}
				onStarted(id, channel, gLSurfaceView);
				if (l != null) {
					l.onSuc(id);
				}
			}
		});
		// True only means the start was queued; success or failure arrives through the listener.
		return true;
	}

	@Override
	public boolean xmContinewPlayback(int playId, XmRemoteFile fileItem, int playTime, OnXmListener<Integer> xmListener) {
		IXmGlView view = glView;
		// Read before xmStop so the restart uses the view and camera of the playback being
		// replaced.
		int cam = cameraId;
		if (playId > 0) {
			xmStop(playId);
		}
		if (view == null) {
			OnXmListener<Integer> l = MainCallbacks.wrap(xmListener);
			if (l != null) {
				l.onErr(new XmErrInfo(144L, 500000L, "no playback to continue"));
			}
			return false;
		}
		// The new playback goes through the full start path again, including the permission and
		// file checks.
		return xmStartPlayback(view, cam, fileItem, playTime, xmListener);
	}

	@Override
	public void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback xmPlaybackPosCallback) {
		posCallback = xmPlaybackPosCallback;
	}
}
