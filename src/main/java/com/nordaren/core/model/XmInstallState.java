/*
 * Immutable wrapper holding one int install state.
 */
package com.nordaren.core.model;

/**
 * 安装方式 (安装角度).
 */
public class XmInstallState {
	private int state;

	public XmInstallState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
