/*
 * Declares a callback that reports separate video and audio stream rates.
 */
package com.nordaren.core.sysInterface;

public interface OnStreamRateListener {
	/** KB/s */
	void onStreamRate(long video, long audio);
}
