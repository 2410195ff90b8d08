/*
 * Holds a begin and an end Time as public, mutable fields; XmTimelineView ignores rects with
 * either end null when it picks the one to mark.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

/**
 * 时间轴上的一段时间; BeginTime 为 null 表示向过去不封口.
 */
public class XmTimeRect {
	public Time BeginTime;
	public Time EndTime;

	public XmTimeRect(Time beginTime, Time endTime) {
		this.BeginTime = beginTime;
		this.EndTime = endTime;
	}
}
