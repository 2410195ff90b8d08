// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// a plain FrameLayout holding its BaiduMap, with the SDK's lifecycle calls. Nothing is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		// Nothing is rendered, so there is no drawing to pause.
	}

	public void onResume() {
		// Nothing is rendered, so there is no drawing to resume.
	}

	/** Releases the map: its overlays and info window are gone. */
	public void onDestroy() {
		map.clear();
	}
}
