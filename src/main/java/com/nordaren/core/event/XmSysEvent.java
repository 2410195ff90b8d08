/*
 * Groups the listener interfaces for device online changes, alarms, the end of playback, and one
 * operation that reports progress as a percent and then success or failure.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmRemotePlayOver;

/**
 * 系统事件的监听接口, 经 IXmSysEventDistributor 注册.
 */
public class XmSysEvent {

	public interface OnXmDevOnlineStateChangeListener {
		void onDevOnlineChange(int cameraId, boolean online);
	}

	public interface OnXmDevAlarmListener {
		void onAlarm(XmAlarm alarm);
	}

	public interface OnXmPlaybackComplete {
		void onPlaybackOver(XmRemotePlayOver playOver);
	}

	public interface OnXmAlarmDownAckListener {
		void onPos(int percent);

		void onSuc();

		void onFai();
	}
}
