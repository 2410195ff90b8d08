/*
 * Immutable wrapper holding one int motion-detection sensitivity value.
 */
package com.nordaren.core.model;

/**
 * 移动侦测参数: 灵敏度.
 */
public class XmMotionParam {
	private int sensitivity;

	public XmMotionParam(int sensitivity) {
		this.sensitivity = sensitivity;
	}

	public int getSensitivity() { return sensitivity; }
}
