/*
 * Reads the camera's volume settings, tests one bit for the follow-alarm switch, merges that flag
 * into the manager's extraSwitches map and posts it to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.HashMap;

/**
 * Reads whether the camera follows alarms with its pan/tilt (the FollowAlarm bit of its volume
 * settings) and caches it.
 */
class GetPtzTrackSwitchTask extends InfoTask {
	final OnXmListener<Boolean> listener;

	GetPtzTrackSwitchTask(InfoCacheManager manager, OnXmListener<Boolean> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	public void run() {
		XmVolume volume = bridge().native_xmGetVolume(cameraId());
		if (volume == null) {
			err(listener, lastErr());
			return;
		}
		// Bit test example: with a mask of 4, values 6 gives 4 (on) and values 3 gives 0 (off).
		boolean on = (XmVolume.ExtraType.FollowAlarm.mType & volume.getValues()) > 0;
		HashMap<XmVolume.ExtraType, Boolean> extras = manager.extraSwitches;
		// The map is created only when absent, so other extra flags already cached are kept.
		if (extras == null) {
			extras = new HashMap<>();
			manager.extraSwitches = extras;
		}
		extras.put(XmVolume.ExtraType.FollowAlarm, on);
		suc(listener, on);
	}
}
