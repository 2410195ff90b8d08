/*
 * Immutable guard setting: on or off, a position, and a back time in seconds, all fixed at
 * construction.
 */
package com.nordaren.core.model;

/**
 * 云台守望: 是否开启, 守望位与回位时间 (秒).
 */
public class XmIpcGuardInfo {
	private boolean open;
	private int position;
	private int backTime;

	public XmIpcGuardInfo(boolean open, int position, int backTime) {
		this.open = open;
		this.position = position;
		this.backTime = backTime;
	}

	public boolean isOpen() { return open; }
	public int getPosition() { return position; }
	public int getBackTime() { return backTime; }
}
