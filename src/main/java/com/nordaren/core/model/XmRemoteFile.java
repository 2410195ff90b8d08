/*
 * Immutable description of one recording: a file id plus start and end android.text.format.Time
 * values. The Time objects are held by reference, so the caller can still change them.
 */
package com.nordaren.core.model;

import android.text.format.Time;

/**
 * 摄像机 TF 卡上的一段录像.
 */
public class XmRemoteFile {
	private Time startTime;
	private Time endTime;
	private int fileId;

	public XmRemoteFile(int fileId, Time startTime, Time endTime) {
		this.fileId = fileId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Time getStartTime() { return startTime; }
	public Time getEndTime() { return endTime; }
	public int getFileId() { return fileId; }
}
