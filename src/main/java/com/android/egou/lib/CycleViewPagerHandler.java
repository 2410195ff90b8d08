/*
 * Handler subclass that only stores the Context passed to its constructor.
 */
package com.android.egou.lib;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context c) {
		context = c;
	}

}
