/*
 * Immutable pair of the firmware version a camera runs and the newest one offered. Both are plain
 * strings and are not compared here.
 */
package com.nordaren.core.model;

/**
 * 摄像机固件: 当前版本与服务器上的最新版本.
 */
public class XmDeviceVersion {
	private String curVersion;
	private String newVersion;

	public XmDeviceVersion(String curVersion, String newVersion) {
		this.curVersion = curVersion;
		this.newVersion = newVersion;
	}

	public String getCurVersion() { return curVersion; }
	public String getNewVersion() { return newVersion; }
}
