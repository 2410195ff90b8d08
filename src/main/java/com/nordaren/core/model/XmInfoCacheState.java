package com.nordaren.core.model;

/**
 * Names each group of cached settings, with ALL standing for every group.
 */
public enum XmInfoCacheState {
	VolumSwitchs, VolumValues, ExtraSwitchs, LedBright, AlarmSwitch, InstallState, WifiInfo,
	Language, Timezone, TfCardInfo, MotionParam, Encryption, ALL
}
