// Stand-in for the Baidu location SDK (com.baidu.location, native, not served here): the listener
// class LocationClient hands each fix to. The hot-spot message is only sent by the real SDK's
// Wi-Fi hot-spot check, which has nothing to check here.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

	public abstract void onReceiveLocation(BDLocation location);

	public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
	}
}
