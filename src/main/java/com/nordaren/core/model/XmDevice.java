/*
 * Serializable record of one camera: its id, name, uuid, server code, device parameter and type,
 * IP, TCP port, gateway and owner type. All fields are mutable through getters and setters and
 * start as 0 or null. Nothing here checks that the port, IP or type are consistent with each
 * other.
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * 一台摄像机. Serializable, 画面之间经 Bundle 传递 ("deviceinfo").
 */
public class XmDevice implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds, as long as field
	 * changes stay compatible. Renaming or retyping fields breaks the reading of objects written
	 * before the change.
	 */
	private static final long serialVersionUID = 1L;

	private int mCameraId;
	private String mName;
	private String mUuid;
	private String mServerCode;
	private int mDevPara;
	private int mDevType;
	private String mIpcIp;
	private int mIpcTcpPort;
	private String mIpcGateWay;
	private int mOwnerType;

	public int getmCameraId() { return mCameraId; }
	public void setmCameraId(int mCameraId) { this.mCameraId = mCameraId; }
	public String getmName() { return mName; }
	public void setmName(String mName) { this.mName = mName; }
	public String getmUuid() { return mUuid; }
	public void setmUuid(String mUuid) { this.mUuid = mUuid; }
	public String getmServerCode() { return mServerCode; }
	public void setmServerCode(String mServerCode) { this.mServerCode = mServerCode; }
	public int getmDevPara() { return mDevPara; }
	public void setmDevPara(int mDevPara) { this.mDevPara = mDevPara; }
	public int getmDevType() { return mDevType; }
	public void setmDevType(int mDevType) { this.mDevType = mDevType; }
	public String getmIpcIp() { return mIpcIp; }
	public void setmIpcIp(String mIpcIp) { this.mIpcIp = mIpcIp; }
	public int getmIpcTcpPort() { return mIpcTcpPort; }
	public void setmIpcTcpPort(int mIpcTcpPort) { this.mIpcTcpPort = mIpcTcpPort; }
	public String getmIpcGateWay() { return mIpcGateWay; }
	public void setmIpcGateWay(String mIpcGateWay) { this.mIpcGateWay = mIpcGateWay; }
	public int getmOwnerType() { return mOwnerType; }
	public void setmOwnerType(int mOwnerType) { this.mOwnerType = mOwnerType; }
}
