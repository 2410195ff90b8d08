/*
 * Declares a callback that gives the time at which no recording file exists.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

public interface OnEnterNoFilePointListener {
	void onNoFile(Time time);
}
