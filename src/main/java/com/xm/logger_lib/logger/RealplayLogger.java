/*
 * Adds nothing to ExtraDevLogger; all its behaviour comes from its parents.
 */
package com.xm.logger_lib.logger;

/**
 * 实时视频日志.
 */
public class RealplayLogger extends ExtraDevLogger {
	public RealplayLogger() {
	}
}
