// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// the description of an overlay to add to the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** Makes the overlay these options describe. */
	abstract Overlay createOverlay();
}
