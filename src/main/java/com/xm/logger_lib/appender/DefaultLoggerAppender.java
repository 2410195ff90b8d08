/*
 * Writes a finished action's JSON to the Android log at warn level, only when the logger is
 * non-null and needs uploading.
 */
package com.xm.logger_lib.appender;

import android.util.Log;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.logger.ILogger;

/**
 * 把需要上报的动作日志写到 android.util.Log (不上传).
 */
public class DefaultLoggerAppender implements ILoggerAppender {
	public DefaultLoggerAppender() {
	}

	@Override
	public void append(LogAction action, ILogger logger) {
		if (logger != null && logger.isNeedUpload()) {
			Log.w("XmLogger", action + " " + logger.toJson());
		}
	}
}
