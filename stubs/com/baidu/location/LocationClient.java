// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient, native, not served here).
// It hands on to the phone's android.location.LocationManager: the newest last known position of
// the providers the option allows (GPS when opened, network unless Device_Sensors), else one fresh
// update from them, waiting at most the option's timeout. The position is given in the option's
// coordinate system; when the option asks for the address, android.location.Geocoder fills the
// address fields (left empty when it finds nothing). Each fix goes to the registered listeners on
// the main thread: type 61 (GPS) or 161 (network), 62 when no provider is on or no fix came in time,
// 167 when location permission is missing. With a scan span of 1000 ms or more it repeats while
// started.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final List<BDAbstractLocationListener> abstractListeners = new CopyOnWriteArrayList<BDAbstractLocationListener>();

	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;
	/** Number of the current request; answers of older ones are dropped. */
	private volatile int round;
	private final List<LocationListener> pendingUpdates = new ArrayList<LocationListener>();
	private Runnable pendingTimeout;

	private final Runnable nextFix = new Runnable() {
		@Override
		public void run() {
			if (started) {
				locate();
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option == null ? new LocationClientOption() : new LocationClientOption(option);
	}

	public LocationClientOption getLocOption() {
		return new LocationClientOption(option);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void registerLocationListener(BDAbstractLocationListener listener) {
		if (listener != null && !abstractListeners.contains(listener)) {
			abstractListeners.add(listener);
		}
	}

	public void registerListener(BDAbstractLocationListener listener) {
		registerLocationListener(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void unRegisterLocationListener(BDAbstractLocationListener listener) {
		abstractListeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(nextFix);
	}

	public void stop() {
		started = false;
		final int r = ++round;
		handler.removeCallbacks(nextFix);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			cancelPending();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A later start has already cancelled them when it asked again.
					if (round == r) {
						cancelPending();
					}
				}
			});
		}
	}

	public boolean isStarted() {
		return started;
	}

	/** Asks for one more fix while started: 0 when asked, 1 when not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(nextFix);
		return 0;
	}

	/** Runs on the main thread. */
	private void locate() {
		handler.removeCallbacks(nextFix);
		cancelPending();
		final int r = ++round;
		final LocationClientOption opt = option;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = new ArrayList<String>();
		boolean gps = opt.locationMode == LocationClientOption.LocationMode.Device_Sensors
				|| (opt.openGps && opt.locationMode == LocationClientOption.LocationMode.Hight_Accuracy);
		boolean network = opt.locationMode != LocationClientOption.LocationMode.Device_Sensors;
		try {
			if (lm != null) {
				if (gps && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					providers.add(LocationManager.GPS_PROVIDER);
				}
				if (network && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					providers.add(LocationManager.NETWORK_PROVIDER);
				}
			}
			if (providers.isEmpty()) {
				answer(failure(BDLocation.TypeCriteriaException), r);
				return;
			}
			Location best = null;
			for (String p : providers) {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				resolve(best, opt, r);
				return;
			}
			for (String p : providers) {
				LocationListener update = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						if (r != round) {
							return;
						}
						cancelPending();
						resolve(location, opt, r);
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				pendingUpdates.add(update);
				lm.requestSingleUpdate(p, update, Looper.getMainLooper());
			}
			pendingTimeout = new Runnable() {
				@Override
				public void run() {
					cancelPending();
					answer(failure(BDLocation.TypeCriteriaException), r);
				}
			};
			handler.postDelayed(pendingTimeout, opt.timeOut > 0 ? opt.timeOut : 12000);
		} catch (SecurityException e) {
			cancelPending();
			answer(failure(BDLocation.TypeServerError), r);
		}
	}

	private void cancelPending() {
		if (pendingTimeout != null) {
			handler.removeCallbacks(pendingTimeout);
			pendingTimeout = null;
		}
		if (!pendingUpdates.isEmpty()) {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (LocationListener l : pendingUpdates) {
				try {
					lm.removeUpdates(l);
				} catch (RuntimeException e) {
					// already gone
				}
			}
			pendingUpdates.clear();
		}
	}

	private BDLocation failure(int locType) {
		BDLocation loc = new BDLocation();
		loc.locType = locType;
		loc.time = formatTime(System.currentTimeMillis());
		return loc;
	}

	private void resolve(final Location fix, final LocationClientOption opt, final int r) {
		final BDLocation loc = new BDLocation();
		loc.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		double[] ll = CoordConverter.fromWgs84(fix.getLatitude(), fix.getLongitude(), opt.coorType);
		loc.latitude = ll[0];
		loc.longitude = ll[1];
		loc.radius = fix.hasAccuracy() ? fix.getAccuracy() : 0f;
		loc.time = formatTime(fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis());
		if (!opt.isNeedAddress) {
			answer(loc, r);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Geocoder.isPresent()) {
						List<Address> found = new Geocoder(context, Locale.CHINA)
								.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
						if (found != null && !found.isEmpty()) {
							Address a = found.get(0);
							loc.province = a.getAdminArea();
							loc.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
							loc.district = a.getSubLocality();
							loc.street = a.getThoroughfare();
							loc.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
						}
					}
				} catch (Exception e) {
					// no address: the fix is delivered without it
				}
				answer(loc, r);
			}
		}).start();
	}

	/** Hands the fix to the listeners on the main thread, if its request is still the current one. */
	private void answer(final BDLocation loc, final int r) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started || r != round) {
					return;
				}
				for (BDAbstractLocationListener l : abstractListeners) {
					l.onReceiveLocation(loc);
				}
				for (BDLocationListener l : listeners) {
					l.onReceiveLocation(loc);
				}
				if (started && r == round && option.scanSpan >= 1000) {
					handler.postDelayed(nextFix, option.scanSpan);
				}
			}
		});
	}

	private static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
