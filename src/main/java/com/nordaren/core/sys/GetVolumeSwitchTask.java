/*
 * Reads the volume settings in one native call and splits them into three maps: tip-sound
 * switches, extra switches and the three volume levels. All three replace the manager's cached
 * maps, and only the switch and level maps are posted to the listener.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;

import java.util.HashMap;

/**
 * Reads the camera's tip-sound switches and volumes, caches them as maps and answers.
 */
class GetVolumeSwitchTask extends InfoTask {
	final OnXmVolumeSwitchListener listener;

	GetVolumeSwitchTask(InfoCacheManager manager, OnXmVolumeSwitchListener listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	public void run() {
		XmVolume volume = bridge().native_xmGetVolume(cameraId());
		if (volume == null) {
			// The error is taken on the worker before posting, so the runnable carries a fixed
			// value.
			final com.nordaren.core.model.XmErrInfo e = lastErr();
			post(new Runnable() {
				@Override
				public void run() {
					listener.onErr(e);
				}
			});
			return;
		}
		final HashMap<XmVolume.TipVolumeType, Boolean> switches = new HashMap<>();
		for (XmVolume.TipVolumeType t : XmVolume.TipVolumeType.values()) {
			// Each constant's mask is ANDed with the shared bit field; a non-zero result means
			// that switch is on.
			switches.put(t, (t.mType & volume.getValues()) > 0);
		}
		HashMap<XmVolume.ExtraType, Boolean> extras = new HashMap<>();
		for (XmVolume.ExtraType t : XmVolume.ExtraType.values()) {
			extras.put(t, (t.mType & volume.getValues()) > 0);
		}
		final HashMap<XmVolume.VolumeValueType, Integer> values = new HashMap<>();
		values.put(XmVolume.VolumeValueType.TipVolume, volume.getTipvolume());
		values.put(XmVolume.VolumeValueType.IntercomVolume, volume.getIntercomvolume());
		values.put(XmVolume.VolumeValueType.MicVolume, volume.getMicvolume());
		// Whole maps replace the old ones rather than merging, so entries cached earlier, such as
		// the track-switch flag, are overwritten.
		manager.tipVolumeSwitches = switches;
		manager.extraSwitches = extras;
		manager.volumeValues = values;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onSuc(switches, values);
			}
		});
	}
}
