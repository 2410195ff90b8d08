/*
 * Wraps one Baidu LocationClient, built in the constructor with a fixed option set; listeners pass
 * straight to the client. start and stop run under objLock, so a start and a stop from different
 * threads don't interleave. A scan span of 0 makes each start deliver one fix, and start on a
 * running client asks for another fix instead of restarting.
 */
package com.android.hmkj.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client (held by SpaceApplication.locationService): screens register
 * their listener, start it, and stop it and unregister when they have a position. Wraps the Baidu
 * LocationClient with a one-shot high-accuracy request (bd09ll coordinates, with the address, so
 * the listeners can read province, city and district).
 */
public class LocationService {

	private final Object objLock = new Object();
	private LocationClient client;
	private LocationClientOption mOption;

	public LocationService(Context locationContext) {
		synchronized (objLock) {
			if (client == null) {
				client = new LocationClient(locationContext);
				client.setLocOption(getDefaultLocationClientOption());
			}
		}
	}

	/** Adds a listener of the positions; false for null. */
	public boolean registerListener(BDAbstractLocationListener listener) {
		if (listener == null) {
			return false;
		}
		// client is set in the constructor, so it is never null here; registration runs without
		// the lock.
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/** Starts locating; when already started, asks for a new position. */
	public void start() {
		synchronized (objLock) {
			if (client != null && !client.isStarted()) {
				client.start();
			} else if (client != null) {
				client.requestLocation();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}

	private LocationClientOption getDefaultLocationClientOption() {
		// The options are built once and reused on later calls.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(0);
			mOption.setOpenGps(true);
			mOption.setIsNeedAddress(true);
		}
		return mOption;
	}
}
