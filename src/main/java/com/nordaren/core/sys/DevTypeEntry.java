/*
 * Immutable row of a device type table that maps a devPara to a devType and a model; for example,
 * devPara 3, devType 7 and model "X" print as "X(3->7)".
 */
package com.nordaren.core.sys;

/**
 * 设备类型表的一项: 设备参数 -> 设备类型, 型号.
 */
public class DevTypeEntry {
	public final int devPara;
	public final int devType;
	public final String model;

	public DevTypeEntry(int devPara, int devType, String model) {
		this.devPara = devPara;
		this.devType = devType;
		this.model = model;
	}

	@Override
	public String toString() {
		return model + "(" + devPara + "->" + devType + ")";
	}
}
