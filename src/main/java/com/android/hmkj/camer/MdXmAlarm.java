/*
 * Plain serializable data holder for one alarm record. It holds string ids and a date alongside
 * int ids, a type, a mode, a code and a begin and end time. Every field is public, and each getter
 * or setter just reads or writes one field. Code may use the fields directly or through the
 * accessors with the same effect.
 */
package com.android.hmkj.camer;

import java.io.Serializable;

public class MdXmAlarm implements Serializable{
    /**
     * Keeping this fixed lets instances serialized earlier deserialize after compatible field
     * changes. Changing it makes earlier serialized data fail to load.
     */
    public static final long serialVersionUID = 1L;

    /**
     * String fields are null until set; nothing here checks or formats them.
     */
    public String AlarmNum;    //报警id
    public String mAlarmDate;    //报警日期

    public String Mc_id;    //消息id

    public String getAlarmNum() {
        return AlarmNum;
    }

    public void setAlarmNum(String alarmNum) {
        AlarmNum = alarmNum;
    }

    public String getmAlarmDate() {
        return mAlarmDate;
    }

    public void setmAlarmDate(String mAlarmDate) {
        this.mAlarmDate = mAlarmDate;
    }

    public String getMc_id() {
        return Mc_id;
    }

    public void setMc_id(String mc_id) {
        Mc_id = mc_id;
    }

    /**
     * Int fields start at 0 until set, so 0 cannot be told apart from "never set".
     */
    public int mClientId;// 用户ID
    public int mRecordId;// 录象id
    public int mDeviceId;
    public int mCameraId;// 摄像头id
    public int mCcid;
    public int mTfState;// 录象类型
    public int mAlarmType;// 报警类型
    /**
     * Held as int, with a maximum of 2147483647. This class sets no unit and does not relate
     * mBeginTime to mEndTime.
     */
    public int mBeginTime;// 时间戳
    public int mEndTime; // 时间戳
    public int mAlarmMode;
    public int mAlarmCode;

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int mTfState) {
        this.mTfState = mTfState;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    public int getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(int mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int mAlarmCode) {
        this.mAlarmCode = mAlarmCode;
    }

    /**
     * Same pattern as the other accessors, placed after them.
     */
    public int getmCcid() {
        return mCcid;
    }

    public void setmCcid(int mCcid) {
        this.mCcid = mCcid;
    }
}
