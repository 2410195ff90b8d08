/*
 * Reads facts about the running app from the Android framework; a failed lookup gives an empty
 * string, and the process name falls back to the package name.
 */
package com.nordaren.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用的版本, 名称, 包名, 进程名.
 */
public class AppInfo {
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName may be null when the manifest sets none.
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = context.getApplicationInfo();
			return String.valueOf(pm.getApplicationLabel(ai));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getProcessName(Context context) {
		try {
			// The process is found by matching this pid in the running-process list; when the list
			// is null, has no match, or the call throws, the package name is returned.
			int pid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) {
				for (ActivityManager.RunningAppProcessInfo p : list) {
					if (p.pid == pid) {
						return p.processName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return context.getPackageName();
	}
}
