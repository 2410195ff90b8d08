// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	String title;
	MarkerOptions.MarkerAnimateType animateType;

	Marker() {
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		if (icon == null) {
			throw new IllegalArgumentException("BDMapSDKException: marker's icon can not be null");
		}
		this.icon = icon;
	}
}
