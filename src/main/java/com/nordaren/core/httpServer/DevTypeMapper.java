/*
 * Looks up a device type by scanning the table in order and skipping null entries. The first match
 * wins; no table or no match gives 0.
 */
package com.nordaren.core.httpServer;

import com.nordaren.core.sys.DevTypeEntry;

/**
 * 由设备参数查设备类型; 表中没有时为 0 (未知).
 */
public class DevTypeMapper {
	public static int mapDevType(DevTypeEntry[] map, int devPara) {
		if (map == null) {
			return 0;
		}
		for (DevTypeEntry entry : map) {
			if (entry != null && entry.devPara == devPara) {
				return entry.devType;
			}
		}
		return 0;
	}
}
