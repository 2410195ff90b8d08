/*
 * Writes info-level log lines under a fixed tag, replacing each "{}" in the format with the next
 * argument in order.
 */
package com.nordaren.core.log;

import android.util.Log;

/**
 * SDK 内部日志: 格式里的 "{}" 依次换成参数, 写到 android.util.Log.
 */
public class SdkLogger implements IXmLogConfig {
	private final String tag;

	public SdkLogger(String tag) {
		this.tag = tag;
	}

	public void log(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void log(String format, Object... args) {
		StringBuilder sb = new StringBuilder();
		int argIndex = 0;
		int i = 0;
		String f = String.valueOf(format);
		while (i < f.length()) {
			int p = f.indexOf("{}", i);
			// Once the arguments run out, the remaining placeholders stay as literal text. For
			// example, "a{}b{}" with the single argument 5 gives "a5b{}". A null format is logged
			// as "null".
			if (p < 0 || args == null || argIndex >= args.length) {
				sb.append(f.substring(i));
				break;
			}
			sb.append(f, i, p).append(args[argIndex++]);
			i = p + 2;
		}
		Log.i(tag, sb.toString());
	}

}
