/*
 * Declares a callback that gives the begin and end of a no-signal zone.
 */
package com.nordaren.core.view.widget.timeline;

import android.text.format.Time;

public interface OnEnterNoSignZoneListener {
	void onEnterNoSignZone(Time begin, Time end);
}
