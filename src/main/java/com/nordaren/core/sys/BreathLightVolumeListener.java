/*
 * Adapts a volume-switch answer to a single Boolean. On success only the BreathLightState switch
 * reaches the listener; the volume values are ignored. Errors pass through unchanged.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.util.HashMap;

/**
 * Picks the breath light switch out of a volume-state answer.
 */
class BreathLightVolumeListener implements OnXmVolumeSwitchListener {
	final InfoCacheManager manager;
	final OnXmListener<Boolean> listener;

	BreathLightVolumeListener(InfoCacheManager manager, OnXmListener<Boolean> listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> switches, HashMap<XmVolume.VolumeValueType, Integer> values) {
		// A null map and a missing entry both give the listener null, not false.
		listener.onSuc(switches == null ? null : switches.get(XmVolume.TipVolumeType.BreathLightState));
	}

	@Override
	public void onErr(XmErrInfo errInfo) {
		listener.onErr(errInfo);
	}
}
