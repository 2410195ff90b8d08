// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// makes BitmapDescriptors from a drawable resource (decoded with the context SDKInitializer kept)
// or by drawing a view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		Context ctx = SDKInitializer.getContext();
		Bitmap bm = null;
		if (ctx != null) {
			try {
				bm = BitmapFactory.decodeResource(ctx.getResources(), resourceId);
			} catch (RuntimeException e) {
				bm = null;
			}
		}
		return new BitmapDescriptor(bm);
	}

	public static BitmapDescriptor fromView(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bm));
		return new BitmapDescriptor(bm);
	}
}
