/*
 * Declares register and unregister pairs for four listener kinds nested in XmSysEvent: device
 * online-state change, alarm, playback completion and alarm-down acknowledgement. Each register
 * method has an unregister counterpart that takes the same type.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.event.XmSysEvent;

/**
 * 系统事件分发 (在主线程回调).
 */
public interface IXmSysEventDistributor {
	void registerOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener);

	void unregisterOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener);

	void registerOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener);

	void unregisterOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener);

	void registerOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener);

	void unregisterOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener);

	void registerOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener);

	void unregisterOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener);
}
