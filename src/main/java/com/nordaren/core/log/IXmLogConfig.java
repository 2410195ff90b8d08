package com.nordaren.core.log;

/**
 * SDK 日志设置.
 */
public interface IXmLogConfig {
	void setLogEnable(boolean enable);

	boolean isLogEnable();
}
