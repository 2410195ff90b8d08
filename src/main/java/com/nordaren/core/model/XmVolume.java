/*
 * Mutable volume settings: an options mask, a control value, a bit field of switches and three
 * volume levels. The nested enums give the bit for each tip switch, for the extra switch and for
 * each volume item. A caller builds options by OR-ing the mType of the items it wants to change.
 */
package com.nordaren.core.model;

/**
 * 摄像机的提示音开关与音量. values 为开关位域 (每个开关一位, 见 mType), options 标出本次要改的位和音量项.
 */
public class XmVolume {
	private int options;
	private int control;
	private int values;
	private int tipvolume;
	private int micvolume;
	private int intercomvolume;

	public enum TipVolumeType {
		/**
		 * Tip switches use bits 0x1 to 0x400, and FollowAlarm takes the next bit, 0x800, so all of
		 * them fit one values field without overlapping.
		 */
		StreamType(0x1), Welcome(0x2), NetConnect(0x4), DingDong(0x8), SsidInput(0x10), PswErr(0x20),
		UpgradeStart(0x40), NetConnectErr(0x80), UpgradeSuc(0x100), DhcpErr(0x200), BreathLightState(0x400);

		public final int mType;

		TipVolumeType(int mType) {
			this.mType = mType;
		}
	}

	public enum ExtraType {
		FollowAlarm(0x800);

		public final int mType;

		ExtraType(int mType) {
			this.mType = mType;
		}
	}

	public enum VolumeValueType {
		/**
		 * Volume items start at 0x10000, above every switch bit, so they can share the options
		 * mask. For example, TipVolume combined with Welcome gives 0x10002.
		 */
		TipVolume(0x10000), IntercomVolume(0x20000), MicVolume(0x40000);

		public final int mType;

		VolumeValueType(int mType) {
			this.mType = mType;
		}
	}

	public XmVolume() {
	}

	public int getOptions() { return options; }
	public void setOptions(int options) { this.options = options; }
	public int getControl() { return control; }
	public void setControl(int control) { this.control = control; }
	public int getValues() { return values; }
	public void setValues(int values) { this.values = values; }
	public int getTipvolume() { return tipvolume; }
	public void setTipvolume(int tipvolume) { this.tipvolume = tipvolume; }
	public int getMicvolume() { return micvolume; }
	public void setMicvolume(int micvolume) { this.micvolume = micvolume; }
	public int getIntercomvolume() { return intercomvolume; }
	public void setIntercomvolume(int intercomvolume) { this.intercomvolume = intercomvolume; }
}
