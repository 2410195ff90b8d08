/*
 * Merges three optional maps into one XmVolume and sends it in a single native_xmSetVolume call.
 * Every key in any map sets its mType bit in options, so the camera knows which items are being
 * changed. Switch keys whose value is TRUE also set the same bit in values. Volume keys fill the
 * matching volume field. Only after the bridge accepts the volume are the maps copied into
 * whichever manager caches exist.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmVolume;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends tip-sound switches, extra switches and volume values in one XmVolume (options names what
 * is set, values carries the switch bits) and updates whatever of them is cached.
 */
class SetVolumeSwitchTask extends InfoTask {
	final HashMap<XmVolume.TipVolumeType, Boolean> switches;
	final HashMap<XmVolume.ExtraType, Boolean> extras;
	final HashMap<XmVolume.VolumeValueType, Integer> values;
	final OnXmSimpleListener listener;

	SetVolumeSwitchTask(InfoCacheManager manager, HashMap<XmVolume.TipVolumeType, Boolean> switches,
			HashMap<XmVolume.ExtraType, Boolean> extras, HashMap<XmVolume.VolumeValueType, Integer> values,
			OnXmSimpleListener listener) {
		super(manager);
		this.switches = switches;
		this.extras = extras;
		this.values = values;
		this.listener = listener;
	}

	@Override
	public void run() {
		XmVolume volume = new XmVolume();
		// options and bits are built up with OR over all three maps. For example, a switch whose
		// mType is 1 mapped to true and one whose mType is 2 mapped to false give options 3 and
		// values 1.
		int options = 0;
		int bits = 0;
		if (switches != null) {
			for (Map.Entry<XmVolume.TipVolumeType, Boolean> e : switches.entrySet()) {
				options |= e.getKey().mType;
				// Boolean.TRUE.equals treats both false and null as off, so a null entry still
				// marks the item as set but leaves its bit at 0.
				if (Boolean.TRUE.equals(e.getValue())) {
					bits |= e.getKey().mType;
				}
			}
		}
		if (extras != null) {
			for (Map.Entry<XmVolume.ExtraType, Boolean> e : extras.entrySet()) {
				options |= e.getKey().mType;
				if (Boolean.TRUE.equals(e.getValue())) {
					bits |= e.getKey().mType;
				}
			}
		}
		if (values != null) {
			for (Map.Entry<XmVolume.VolumeValueType, Integer> e : values.entrySet()) {
				options |= e.getKey().mType;
				// A null volume is sent as 0. The cache update further down still copies the
				// caller's entry as it was given.
				int v = e.getValue() == null ? 0 : e.getValue();
				switch (e.getKey()) {
					case TipVolume:
						volume.setTipvolume(v);
						break;
					case IntercomVolume:
						volume.setIntercomvolume(v);
						break;
					case MicVolume:
						volume.setMicvolume(v);
						break;
					// Any other VolumeValueType only adds its options bit; no volume field is
					// filled for it.
					default:
						break;
				}
			}
		}
		volume.setOptions(options);
		volume.setValues(bits);
		volume.setControl(0);
		if (!bridge().native_xmSetVolume(cameraId(), volume)) {
			err(listener, lastErr());
			return;
		}
		// The caches are updated only after the camera accepted the write, and each cache map is
		// skipped when the manager has none. A null argument map leaves its cache untouched.
		if (switches != null && manager.tipVolumeSwitches != null) {
			manager.tipVolumeSwitches.putAll(switches);
		}
		if (extras != null && manager.extraSwitches != null) {
			manager.extraSwitches.putAll(extras);
		}
		if (values != null && manager.volumeValues != null) {
			manager.volumeValues.putAll(values);
		}
		suc(listener);
	}
}
