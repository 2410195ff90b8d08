/*
 * Declares a callback that carries the remaining seconds of a verification-code time limit.
 */
package com.nordaren.core.sysInterface;

public interface OnXmVerifyCodeTimeLimitListener {
	void onTimeLimit(int remainSeconds);
}
