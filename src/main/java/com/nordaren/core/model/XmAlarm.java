/*
 * Serializable record of one alarm: its code, mode and type, the begin and end times, the ids of
 * the camera, client, device and record it concerns, and a TF state. Every field is a plain int
 * with a getter and a setter. The no-argument constructor leaves every field at 0 until the caller
 * fills it in, so 0 cannot be told apart from "not set".
 */
package com.nordaren.core.model;

import java.io.Serializable;

/**
 * 一条报警. mBeginTime/mEndTime 为秒.
 */
public class XmAlarm implements Serializable {
	private int mAlarmCode;
	private int mAlarmMode;
	private int mAlarmType;
	private int mBeginTime;
	private int mEndTime;
	private int mCameraId;
	private int mCcid;
	private int mClientId;
	private int mDeviceId;
	private int mRecordId;
	private int mTfState;

	public XmAlarm() {
	}

	public int getmAlarmCode() { return mAlarmCode; }
	public void setmAlarmCode(int v) { mAlarmCode = v; }
	public int getmAlarmMode() { return mAlarmMode; }
	public void setmAlarmMode(int v) { mAlarmMode = v; }
	public int getmAlarmType() { return mAlarmType; }
	public void setmAlarmType(int v) { mAlarmType = v; }
	public int getmBeginTime() { return mBeginTime; }
	public void setmBeginTime(int v) { mBeginTime = v; }
	public int getmEndTime() { return mEndTime; }
	public void setmEndTime(int v) { mEndTime = v; }
	public int getmCameraId() { return mCameraId; }
	public void setmCameraId(int v) { mCameraId = v; }
	public int getmCcid() { return mCcid; }
	public void setmCcid(int v) { mCcid = v; }
	public int getmClientId() { return mClientId; }
	public void setmClientId(int v) { mClientId = v; }
	public int getmDeviceId() { return mDeviceId; }
	public void setmDeviceId(int v) { mDeviceId = v; }
	public int getmRecordId() { return mRecordId; }
	public void setmRecordId(int v) { mRecordId = v; }
	public int getmTfState() { return mTfState; }
	public void setmTfState(int v) { mTfState = v; }
}
