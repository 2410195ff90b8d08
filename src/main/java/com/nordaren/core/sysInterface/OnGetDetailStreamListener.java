/*
 * Declares callbacks for stream arrival, one of which carries the stream type and size.
 */
package com.nordaren.core.sysInterface;

public interface OnGetDetailStreamListener {
	void onGetStream();

	void onGetDetailStream(int streamType, int streamSize);
}
