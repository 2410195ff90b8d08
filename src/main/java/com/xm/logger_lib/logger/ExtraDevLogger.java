/*
 * Adds devware capture: after the parent caches the arguments, the last arg whose key equals
 * devware, in any case, sets devWare.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;

/**
 * 播放日志外加设备固件信息 (devWare).
 */
public class ExtraDevLogger extends PlayLogger {
	protected String devWare = "";

	@Override
	protected void paramCached(LogArg... logArg) {
		super.paramCached(logArg);
		for (LogArg arg : logArg) {
			if (arg.key != null && arg.key.equalsIgnoreCase("devware")) {
				devWare = arg.value;
			}
		}
	}
}
