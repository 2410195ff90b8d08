// Stand-in for the camera SDK's server-code parser (country -> maker's regional server and its address, device type table).
package com.nordaren.core.httpServer;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.sys.DevTypeEntry;

import java.util.Locale;

/**
 * Stand-in for the camera SDK's server-code parser, which maps the user's country to the maker's
 * regional server ("server code") and that server's address, and supplies the device type table.
 * The real one reads the maker's address tables; this one knows two regions and hands out the
 * loopback address, which nothing connects to (the native bridge stand-in answers in-process).
 */
public class ServerCodeParser {
	private static final String[][] REGIONS = {
			// server code, countries
			{"cn01", "CN,HK,MO,TW"},
			{"intl01", "*"}};

	private static final DevTypeEntry[] DEV_TYPES = {
			new DevTypeEntry(1, 101, "IPC-N1"),
			new DevTypeEntry(2, 102, "IPC-N2 PTZ"),
			new DevTypeEntry(3, 103, "IPC-N3 Outdoor")};

	private volatile String countryCode;

	public ServerCodeParser() {
	}

	public void updateContext(Context context, String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			countryCode = Locale.getDefault().getCountry();
		}
		this.countryCode = countryCode == null ? "" : countryCode.toUpperCase(Locale.US);
	}

	/** 当前国家对应的服务器编号; 未知国家归到国际服务器 */
	public String getServerCode() {
		String cc = countryCode;
		if (TextUtils.isEmpty(cc)) {
			return null;
		}
		for (String[] r : REGIONS) {
			if (r[1].equals("*")) {
				return r[0];
			}
			for (String c : r[1].split(",")) {
				if (c.equals(cc)) {
					return r[0];
				}
			}
		}
		return null;
	}

	/** 服务器编号对应的地址; 未知编号为 null */
	public String getServerIp(String serverCode) {
		for (String[] r : REGIONS) {
			if (r[0].equals(serverCode)) {
				return "127.0.0.1";
			}
		}
		return null;
	}

	public DevTypeEntry[] getDevTypeMap() {
		return DEV_TYPES.clone();
	}

	public String[] getDevModels() {
		String[] models = new String[DEV_TYPES.length];
		for (int i = 0; i < DEV_TYPES.length; i++) {
			models[i] = DEV_TYPES[i].model;
		}
		return models;
	}
}
