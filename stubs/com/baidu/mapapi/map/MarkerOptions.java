// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// the description of a marker: position and icon (both required, as in the SDK), title, z-index,
// animation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	public enum MarkerAnimateType {
		none, drop, grow, jump
	}

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private int zIndex;
	private MarkerAnimateType animateType = MarkerAnimateType.none;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions animateType(MarkerAnimateType animateType) {
		if (animateType != null) {
			this.animateType = animateType;
		}
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (position == null) {
			throw new IllegalStateException("BDMapSDKException: when you add marker, you must set the position");
		}
		if (icon == null) {
			throw new IllegalStateException("BDMapSDKException: when you add marker, you must set the icon");
		}
		Marker m = new Marker();
		m.position = position;
		m.icon = icon;
		m.title = title;
		m.zIndex = zIndex;
		m.animateType = animateType;
		return m;
	}
}
