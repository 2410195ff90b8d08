// Stand-in for the Baidu map SDK (com.baidu.mapapi, native OpenGL renderer, not served here):
// the map of a MapView. Nothing is rendered: it keeps what the app puts on it (overlays, the
// shown info window, the camera, the own-location layer) and calls the app's listeners when a
// marker, the map or the info window is tapped (performMarkerClick, performMapClick and
// performInfoWindowClick do what the SDK's touch handling does; they and getOverlays are not part
// of the real API).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		void onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private MapStatus mapStatus = new MapStatus.Builder().build();
	private boolean myLocationEnabled;
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** Old spelling of setMyLocationConfiguration, kept by the SDK. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		setMyLocationConfiguration(configuration);
	}

	public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfiguration() {
		return locationConfiguration;
	}

	/** Shown only while the own-location layer is enabled. */
	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			locationData = data;
		}
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Takes every overlay and the info window off the map. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** Moves the camera to the update's status (at once: nothing is drawn). */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update == null || update.status == null) {
			return;
		}
		LatLng target = update.status.target != null ? update.status.target : mapStatus.target;
		mapStatus = new MapStatus(target, update.status.zoom);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Not part of the real API: the overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** Not part of the real API: the info window shown, or null. */
	public InfoWindow getShownInfoWindow() {
		return infoWindow;
	}

	/**
	 * Not part of the real API: a tap on a marker of this map, as the SDK's touch handling reports
	 * it. Returns what the app's listener returns (false without a listener or for a marker not on
	 * the map).
	 */
	public boolean performMarkerClick(Marker marker) {
		if (marker == null || !overlays.contains(marker) || markerClickListener == null) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}

	/** Not part of the real API: a tap on the map away from markers and points of interest. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** Not part of the real API: a tap on the shown info window. Returns false when none is shown. */
	public boolean performInfoWindowClick() {
		InfoWindow w = infoWindow;
		if (w == null) {
			return false;
		}
		if (w.listener != null) {
			w.listener.onInfoWindowClick();
		}
		return true;
	}
}
