// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption, native, not served
// here): how LocationClient locates (mode, GPS, repeat interval, timeout), which coordinates it
// gives (coorType: "gcj02" by default, "bd09ll", "wgs84") and whether it adds the address.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS (when opened) and network. */
		Hight_Accuracy,
		/** Network only. */
		Battery_Saving,
		/** GPS only. */
		Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan = 0;
	boolean openGps = false;
	boolean isNeedAddress = false;
	String addrType = "noaddr";
	boolean locationNotify = false;
	boolean isNeedLocationDescribe = false;
	boolean isNeedLocationPoiList = false;
	boolean ignoreKillProcess = true;
	boolean ignoreCacheException = true;
	boolean enableSimulateGps = false;
	boolean isNeedAltitude = false;
	boolean needDeviceDirect = false;
	String prodName;
	int timeOut = 12000;

	public LocationClientOption() {
	}

	public LocationClientOption(LocationClientOption o) {
		locationMode = o.locationMode;
		coorType = o.coorType;
		scanSpan = o.scanSpan;
		openGps = o.openGps;
		isNeedAddress = o.isNeedAddress;
		addrType = o.addrType;
		locationNotify = o.locationNotify;
		isNeedLocationDescribe = o.isNeedLocationDescribe;
		isNeedLocationPoiList = o.isNeedLocationPoiList;
		ignoreKillProcess = o.ignoreKillProcess;
		ignoreCacheException = o.ignoreCacheException;
		enableSimulateGps = o.enableSimulateGps;
		isNeedAltitude = o.isNeedAltitude;
		needDeviceDirect = o.needDeviceDirect;
		prodName = o.prodName;
		timeOut = o.timeOut;
	}

	public void setLocationMode(LocationMode mode) {
		if (mode != null) {
			locationMode = mode;
		}
	}

	public LocationMode getLocationMode() {
		return locationMode;
	}

	/** "gcj02", "bd09ll" or "wgs84". */
	public void setCoorType(String coorType) {
		if (coorType != null) {
			this.coorType = coorType.toLowerCase();
		}
	}

	public String getCoorType() {
		return coorType;
	}

	/** Interval between fixes in ms while started; below 1000 a single fix per start or request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
		addrType = isNeedAddress ? "all" : "noaddr";
	}

	/** "all" adds the address to each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
		isNeedAddress = "all".equals(addrType);
	}

	public String getAddrType() {
		return addrType;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
		this.enableSimulateGps = enableSimulateGps;
	}

	public void setIsNeedAltitude(boolean isNeedAltitude) {
		this.isNeedAltitude = isNeedAltitude;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public String getProdName() {
		return prodName;
	}

	/** Longest wait for a fix, in ms. */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public int getTimeOut() {
		return timeOut;
	}
}
