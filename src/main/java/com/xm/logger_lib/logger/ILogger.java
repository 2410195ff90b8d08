/*
 * Declares the calls a logger takes, each with LogArg pairs, plus JSON output and flags for
 * upload, timeout and necessity.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;

import org.json.JSONObject;

public interface ILogger {
	void logBegin(LogArg... args);

	void logBeginWithFinishTimer(LogArg... args);

	void logProcessing(LogArg... args);

	boolean logFinish(boolean isActionException, LogArg... args);

	JSONObject toJson();

	boolean isNeedUpload();

	void setIsOutTimeAction();

	boolean isDetectedNecessary();
}
