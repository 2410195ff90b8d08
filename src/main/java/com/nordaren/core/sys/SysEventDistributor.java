/*
 * Keeps four listener lists and delivers each event by posting one runnable to the main thread
 * that walks the matching list. Events enter in two ways: the native bridge calls the EventSink
 * methods, and XmSystem calls the fire methods directly. A change in the manager connection is not
 * forwarded to any list. Instead it makes the owning system check the link again, and that check
 * notifies its own listeners.
 */
package com.nordaren.core.sys;

import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the app's event listeners and calls them on the main thread; the native side's events
 * (online changes, alarms, lost manager link) come in through the EventSink.
 */
class SysEventDistributor extends SystemModule implements IXmSysEventDistributor, NativeBridge.EventSink {
	/**
	 * CopyOnWriteArrayList lets a posted runnable iterate on the main thread while other threads
	 * register or unregister. Each loop sees the list as it was when the loop began.
	 */
	private final List<XmSysEvent.OnXmDevOnlineStateChangeListener> onlineListeners = new CopyOnWriteArrayList<>();
	private final List<XmSysEvent.OnXmDevAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
	private final List<XmSysEvent.OnXmPlaybackComplete> playbackListeners = new CopyOnWriteArrayList<>();
	private final List<XmSysEvent.OnXmAlarmDownAckListener> alarmDownListeners = new CopyOnWriteArrayList<>();

	SysEventDistributor(Listener owner) {
		super(owner);
	}

	/**
	 * Null and already-registered listeners (by equals) are ignored, so registering twice still
	 * gives one callback per event.
	 */
	private static <T> void add(List<T> list, T l) {
		if (l != null && !list.contains(l)) {
			list.add(l);
		}
	}

	@Override
	public void registerOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener) {
		add(onlineListeners, listener);
	}

	@Override
	public void unregisterOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener) {
		// Removing a listener that is not registered, or null, leaves the list unchanged.
		onlineListeners.remove(listener);
	}

	@Override
	public void registerOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener) {
		add(alarmListeners, listener);
	}

	@Override
	public void unregisterOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener) {
		alarmListeners.remove(listener);
	}

	@Override
	public void registerOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener) {
		add(playbackListeners, listener);
	}

	@Override
	public void unregisterOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener) {
		playbackListeners.remove(listener);
	}

	@Override
	public void registerOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener) {
		add(alarmDownListeners, listener);
	}

	@Override
	public void unregisterOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener) {
		alarmDownListeners.remove(listener);
	}

	/**
	 * cameraId and online are captured when the event fires, so the values are fixed even though
	 * listeners run later on the main thread. Both the native sink and XmSystem.xmGetOnlineState
	 * come through here.
	 */
	void fireOnlineChange(final int cameraId, final boolean online) {
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				for (XmSysEvent.OnXmDevOnlineStateChangeListener l : onlineListeners) {
					l.onDevOnlineChange(cameraId, online);
				}
			}
		});
	}

	void firePlaybackOver(final XmRemotePlayOver over) {
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				for (XmSysEvent.OnXmPlaybackComplete l : playbackListeners) {
					l.onPlaybackOver(over);
				}
			}
		});
	}

	/**
	 * Forwards progress unchanged to every alarm-down listener; the same list also receives the
	 * final result below.
	 */
	void fireAlarmDownPos(final int percent) {
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				for (XmSysEvent.OnXmAlarmDownAckListener l : alarmDownListeners) {
					l.onPos(percent);
				}
			}
		});
	}

	/**
	 * A single flag chooses the callback for every listener: true calls onSuc and false calls
	 * onFai, and no listener gets both for one event.
	 */
	void fireAlarmDownResult(final boolean suc) {
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				for (XmSysEvent.OnXmAlarmDownAckListener l : alarmDownListeners) {
					if (suc) {
						l.onSuc();
					} else {
						l.onFai();
					}
				}
			}
		});
	}

	// ---------------------------------------------- from the native side

	@Override
	public void onDevOnlineChange(int cameraId, boolean online) {
		fireOnlineChange(cameraId, online);
	}

	/**
	 * Unlike the other native events, this posts directly instead of going through a fire method.
	 */
	@Override
	public void onAlarm(final XmAlarm alarm) {
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				for (XmSysEvent.OnXmDevAlarmListener l : alarmListeners) {
					l.onAlarm(alarm);
				}
			}
		});
	}

	/**
	 * The connected flag is not used. checkMgrConnection asks the bridge again and notifies only
	 * when the stored state flips.
	 */
	@Override
	public void onMgrConnectionChanged(boolean connected) {
		system().checkMgrConnection();
	}
}
