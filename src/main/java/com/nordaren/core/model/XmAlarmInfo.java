/*
 * Immutable wrapper around a single int switch state.
 */
package com.nordaren.core.model;

/**
 * 报警开关: 0 关, 1 开.
 */
public class XmAlarmInfo {
	private int state;

	public XmAlarmInfo(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
