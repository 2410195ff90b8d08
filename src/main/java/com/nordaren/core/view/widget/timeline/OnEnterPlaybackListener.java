/*
 * Declares a callback that gives the rect entered and a percent position within it.
 */
package com.nordaren.core.view.widget.timeline;

public interface OnEnterPlaybackListener {
	void onEnterPlayback(XmTimeRect rect, int percent);
}
