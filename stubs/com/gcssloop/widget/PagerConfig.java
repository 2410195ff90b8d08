// Stand-in for the pager grid library com.gcssloop.widget (pager-layoutmanager, jcenter only, not
// served here): its global settings; with the log shown, the layout manager logs page changes.
package com.gcssloop.widget;

public class PagerConfig {

	private static volatile boolean showLog = false;

	private PagerConfig() {
	}

	public static boolean isShowLog() {
		return showLog;
	}

	public static void setShowLog(boolean showLog) {
		PagerConfig.showLog = showLog;
	}
}
