// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// initialising the SDK keeps the application context, which BitmapDescriptorFactory decodes
// resources with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	private SDKInitializer() {
	}

	public static synchronized void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/** Not part of the real API: the context initialize kept, or null. */
	public static synchronized Context getContext() {
		return context;
	}
}
