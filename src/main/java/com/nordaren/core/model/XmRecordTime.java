/*
 * Immutable wrapper holding one duration in seconds.
 */
package com.nordaren.core.model;

/**
 * 报警录像时长 (秒).
 */
public class XmRecordTime {
	private int seconds;

	public XmRecordTime(int seconds) {
		this.seconds = seconds;
	}

	public int getSeconds() { return seconds; }
}
