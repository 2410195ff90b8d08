package com.nordaren.core.model;

/**
 * Names the control and setting actions as constants; the enum holds no data.
 */
public enum XmPermissonAction {
	Ctrl_Playback, Ctrl_Talk, Ctrl_Reboot, Ctrl_calibrate, Ctrl_Upgrade, Ctrl_ptzguard,
	Set_AlarmConfig, Set_Brightness, Set_Encryption, Set_LanguageType, Set_ModifyDeviceName,
	Set_TimezoneType, Set_VolumeSwitch, Set_VolumeValue
}
