/*
 * Declares callbacks that mark when the user's touch control begins and ends.
 */
package com.nordaren.core.view.widget.timeline;

public interface OnCtrlLifeListener {
	void onCtrlBegin();

	void onCtrlEnd();
}
