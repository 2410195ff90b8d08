/*
 * Immutable guard settings to apply: on or off, a position and a back time, the same fields as
 * XmIpcGuardInfo.
 */
package com.nordaren.core.model;

/**
 * 设置云台守望的参数.
 */
public class XmSetIpcGurad {
	private boolean open;
	private int position;
	private int backTime;

	public XmSetIpcGurad(boolean open, int position, int backTime) {
		this.open = open;
		this.position = position;
		this.backTime = backTime;
	}

	public boolean isOpen() { return open; }
	public int getPosition() { return position; }
	public int getBackTime() { return backTime; }
}
