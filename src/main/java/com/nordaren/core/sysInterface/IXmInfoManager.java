/*
 * Declares per-device settings and status calls for the camera identified by getCameraId. Most
 * getters deliver a typed value through OnXmListener, and every setter reports completion through
 * OnXmSimpleListener; both kinds also return a boolean. A second group handles cached state:
 * listeners register per XmInfoCacheState key, and the reset, mem and recover methods act on one
 * key or on all keys.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAlarmInfo;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmIpcGuardInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmRecordTime;
import com.nordaren.core.model.XmSetIpcGurad;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import java.util.HashMap;
import java.util.List;

public interface IXmInfoManager {
    int getCameraId();

    boolean xmSetPTZTrackSSwitchState(boolean isSwitch, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetPTZTrackSwitchState(OnXmListener<Boolean> onXmListener);

    /**
     * Two getters and two setters use the same XmAlarmInfo types under swapped names, so an
     * implementer must provide all four.
     */
    boolean xmGetSwitchAlarmState(OnXmListener<XmAlarmInfo> onXmListener);

    boolean xmGetAlarmSwitchState(OnXmListener<XmAlarmInfo> onXmListener);

    boolean xmSetSwitchAlarmState(XmAlarmInfo xmAlarmInfo, OnXmSimpleListener onXmSimpleListener);

    boolean xmSetAlarmSwitchState(XmAlarmInfo xmAlarmInfo, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetCameraVersion(OnXmListener<String> onXmListener);


    boolean xmStartUpgrade(String url, OnXmSimpleListener onXmSimpleListener);

    boolean xmStopUpgrade(OnXmSimpleListener onXmSimpleListener);

    boolean xmIpcReboot(OnXmSimpleListener onXmSimpleListener);

    boolean xmIpcCalibrate(OnXmSimpleListener onXmSimpleListener);

    boolean xmModifyDeviceName(String name, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetWifi(OnXmListener<XmWifi> onXmListener);

    boolean xmSetApPsw(String password, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetEncryptionInfo(OnXmListener<XmEncryption> onXmListener);

    /**
     * Changing encryption takes the new XmEncryption along with the old and new password strings.
     */
    boolean xmSetEncryptionInfo(XmEncryption xmEncryption, String oldPassword, String newPassword, OnXmSimpleListener onXmSimpleListener);

    /**
     * TF card info comes back as a List with one XmTFCard per entry.
     */
    boolean xmGetTFCard(OnXmListener<List<XmTFCard>> onXmListener);

    boolean xmFormatTfCard(OnXmSimpleListener onXmSimpleListener);

    boolean xmGetRecordTime(OnXmListener<XmRecordTime> onXmListener);

    boolean xmSetRecordTime(XmRecordTime xmRecordTime, OnXmSimpleListener onXmSimpleListener);

    /**
     * Brightness can be set as an int mode, as an int value, or through an XmLedBright object via
     * xmSetLmParam.
     */
    boolean xmSetBrightnessMode(int mode, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetLmParam(OnXmListener<XmLedBright> onXmListener);

    boolean xmSetLmParam(XmLedBright xmLedBright, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetBrightness(OnXmListener<XmLedBright> onXmListener);

    boolean xmSetBrightness(int brightness, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetTimezoneType(OnXmListener<XmTimezone> onXmListener);

    boolean xmGetLanguage(OnXmListener<XmLanguage> onXmListener);

    boolean xmGetBreathLightState(OnXmListener<Boolean> onXmListener);

    /**
     * From here on, several setters take the listener first and the value second, unlike the
     * earlier ones, so callers must keep this order.
     */
    boolean xmSetBreathLightState(OnXmSimpleListener onXmSimpleListener, boolean isOn);

    boolean xmSetMotionParams(OnXmSimpleListener onXmSimpleListener, XmMotionParam xmMotionParam);

    boolean xmGetMotionParams(OnXmListener<XmMotionParam> onXmListener);


    boolean xmSetLanguageType(OnXmSimpleListener onXmSimpleListener, XmLanguage xmLanguage);

    boolean xmSetTimezoneType(OnXmSimpleListener onXmSimpleListener, XmTimezone xmTimezone);

    /**
     * The time is passed as a String, and this interface does not fix its format.
     */
    boolean xmSyncLanIPCTime(String time, OnXmSimpleListener onXmSimpleListener);

    boolean xmGetInstallState(OnXmListener<XmInstallState> onXmListener);

    boolean xmSetInstallState(OnXmSimpleListener onXmSimpleListener, XmInstallState xmInstallState);

    boolean xmGetPtzGuard(OnXmListener<XmIpcGuardInfo> onXmListener);

    boolean xmSetPtzGuard(XmSetIpcGurad xmSetIpcGurad, OnXmSimpleListener onXmSimpleListener);

    /**
     * Reports only completion; the callback carries no data.
     */
    boolean xmGetAllConfigInfo(OnXmSimpleListener onXmSimpleListener);

    /**
     * Takes a directory, a file name and the XmAlarm, and reports through
     * OnXmAlarmDownloadListener.
     */
    boolean xmDownloadAlarmPic(String dirPath, String fileName, XmAlarm xmAlarm, OnXmAlarmDownloadListener onXmAlarmDownloadListener);

    void xmClearMem();

    boolean xmRecoverMemStates();

    /**
     * Listeners are keyed by XmInfoCacheState, so unregistering needs the same key that was used
     * at registration.
     */
    void xmRegisterCacheStateChangeListener(XmInfoCacheState xmInfoCacheState, OnCacheStateChangedListener onCacheStateChangedListener);

    void xmUnregisterCacheStateChangeListener(XmInfoCacheState xmInfoCacheState, OnCacheStateChangedListener onCacheStateChangedListener);

    void xmResetCacheStates();

    void xmResetCacheState(XmInfoCacheState xmInfoCacheState);

    void xmMemSates();

    boolean xmRecoverMemState(XmInfoCacheState xmInfoCacheState);

    /**
     * Volume state uses its own listener type rather than OnXmListener.
     */
    boolean xmGetVolumeState(OnXmVolumeSwitchListener onXmVolumeSwitchListener);

    /**
     * Switches can be changed one TipVolumeType at a time or as a map of several, and values
     * likewise per VolumeValueType.
     */
    boolean xmSetVolumeSwitch(OnXmSimpleListener onXmSimpleListener, XmVolume.TipVolumeType tipVolumeType, boolean isOn);

    boolean xmSetVolumeSwitch(OnXmSimpleListener onXmSimpleListener, HashMap<XmVolume.TipVolumeType, Boolean> switches);

    /**
     * Sends both maps in one request.
     */
    boolean xmSetVolumeSwitchAndValues(OnXmSimpleListener onXmSimpleListener, HashMap<XmVolume.VolumeValueType, Integer> values, HashMap<XmVolume.TipVolumeType, Boolean> switches);

    boolean xmSetVolumeValue(OnXmSimpleListener onXmSimpleListener, XmVolume.VolumeValueType volumeValueType, int value);

    boolean xmSetVolumeValues(OnXmSimpleListener onXmSimpleListener, HashMap<XmVolume.VolumeValueType, Integer> values);
}
