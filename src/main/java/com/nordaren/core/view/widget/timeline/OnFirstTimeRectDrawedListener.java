/*
 * Declares a callback that gets the first drawn rect's screen area along with the rect itself.
 */
package com.nordaren.core.view.widget.timeline;

import android.graphics.RectF;

public interface OnFirstTimeRectDrawedListener {
	/** 返回 true 表示该段录像可以回放 */
	boolean onFirstTimeRectDrawed(RectF area, XmTimeRect piece);
}
