// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// something drawn on the map (markers here), kept by the BaiduMap it was added to.
package com.baidu.mapapi.map;

public abstract class Overlay {

	int zIndex;

	public int getZIndex() {
		return zIndex;
	}
}
