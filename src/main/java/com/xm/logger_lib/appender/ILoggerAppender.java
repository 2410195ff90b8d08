/*
 * Declares the single hook that receives an action together with its logger.
 */
package com.xm.logger_lib.appender;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.logger.ILogger;

/**
 * 接收一个结束 (或超时) 的动作日志.
 */
public interface ILoggerAppender {
	void append(LogAction action, ILogger logger);
}
