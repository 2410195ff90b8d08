package com.nordaren.core.model;

/**
 * Immutable wrapper holding one int time zone type.
 */
public class XmTimezone {
	private int zoneType;

	public XmTimezone(int zoneType) {
		this.zoneType = zoneType;
	}

	public int getZoneType() { return zoneType; }
}
