// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// a point of interest of the base map, passed to OnMapClickListener.onMapPoiClick.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapPoi {

	private final String name;
	private final LatLng position;

	MapPoi(String name, LatLng position) {
		this.name = name;
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public LatLng getPosition() {
		return position;
	}
}
