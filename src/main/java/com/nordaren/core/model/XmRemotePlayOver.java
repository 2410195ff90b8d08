/*
 * Immutable event data naming the camera and playback id of a playback that ended.
 */
package com.nordaren.core.model;

/**
 * 回放结束事件.
 */
public class XmRemotePlayOver {
	private int mCameraId;
	private int mPlayId;

	public XmRemotePlayOver(int cameraId, int playId) {
		this.mCameraId = cameraId;
		this.mPlayId = playId;
	}

	public int getmCameraId() { return mCameraId; }
	public int getmPlayId() { return mPlayId; }
}
