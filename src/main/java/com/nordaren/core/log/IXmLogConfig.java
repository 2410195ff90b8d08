package com.nordaren.core.log;

/**
 * SDK 日志设置 (xmGetLoggerConfiger 的返回类型).
 */
public interface IXmLogConfig {
}
