/*
 * Declares a callback that fires when the timeline enters live view.
 */
package com.nordaren.core.view.widget.timeline;

public interface OnEnterRealTimeListener {
	void onEnterRealplay();
}
