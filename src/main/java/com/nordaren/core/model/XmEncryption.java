/*
 * Immutable on/off flag whose toString prints XmEncryption{open=true} or XmEncryption{open=false}.
 */
package com.nordaren.core.model;

/**
 * 视频加密: 是否开启.
 */
public class XmEncryption {
	private boolean open;

	public XmEncryption(boolean open) {
		this.open = open;
	}

	public boolean isOpen() { return open; }

	@Override
	public String toString() {
		return "XmEncryption{open=" + open + "}";
	}
}
