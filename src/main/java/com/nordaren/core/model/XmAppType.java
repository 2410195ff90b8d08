package com.nordaren.core.model;

/**
 * Fixed app kinds, each carrying an int value of 1, 2 or 3.
 */
public enum XmAppType {
	SHOWMO(1), IPC360(2), SHOWMO_COMPAT(3);

	public final int value;

	XmAppType(int value) {
		this.value = value;
	}
}
