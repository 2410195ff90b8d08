/*
 * Mutable bundle of every camera setting fetched in one call. Numbers are stored as Integer and
 * items as objects, so null can mark a setting that was not obtained, which a plain int could not
 * express. Callers must check each getter for null before unboxing, or they get a
 * NullPointerException.
 */
package com.nordaren.core.model;

import java.util.List;

/**
 * 一次取回的摄像机全部配置; 为 null 的项表示尚未取得.
 */
public class XmAllConfigInfo {
	private XmAlarmInfo alarmSwitch;
	private Integer installState;
	private XmWifi wifi;
	private Integer languageType;
	private Integer zoneType;
	/**
	 * The list is stored and returned by reference; it is never copied.
	 */
	private List<XmTFCard> tfCard;
	private XmMotionParam motionParam;
	private XmEncryption encryption;
	private String version;

	public XmAllConfigInfo() {
	}

	public XmAlarmInfo getAlarmSwitch() { return alarmSwitch; }
	public void setAlarmSwitch(XmAlarmInfo v) { alarmSwitch = v; }
	public Integer getInstallState() { return installState; }
	public void setInstallState(Integer v) { installState = v; }
	public XmWifi getWifi() { return wifi; }
	public void setWifi(XmWifi v) { wifi = v; }
	public Integer getLanguageType() { return languageType; }
	public void setLanguageType(Integer v) { languageType = v; }
	public Integer getZoneType() { return zoneType; }
	public void setZoneType(Integer v) { zoneType = v; }
	public List<XmTFCard> getTfCard() { return tfCard; }
	public void setTfCard(List<XmTFCard> v) { tfCard = v; }
	public XmMotionParam getMotionParam() { return motionParam; }
	public void setMotionParam(XmMotionParam v) { motionParam = v; }
	public XmEncryption getEncryption() { return encryption; }
	public void setEncryption(XmEncryption v) { encryption = v; }
	public String getVersion() { return version; }
	public void setVersion(String v) { version = v; }
}
