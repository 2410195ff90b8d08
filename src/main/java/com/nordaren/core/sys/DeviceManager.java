/*
 * Keeps one listener list for each kind of device change and calls those listeners synchronously,
 * on the thread that fires the change. Registering ignores null and a listener already in that
 * list, so each listener hears an event once per kind.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Announces device list changes made by the binder, the settings and the delete task.
 */
class DeviceManager {
	/**
	 * Copy-on-write lists let registration happen while a fire is iterating, without the fire
	 * failing.
	 */
	private final List<OnDevChangeListener> addListeners = new CopyOnWriteArrayList<>();
	private final List<OnDevChangeListener> renameListeners = new CopyOnWriteArrayList<>();
	private final List<OnDevChangeListener> deleteListeners = new CopyOnWriteArrayList<>();

	private static void addOnce(List<OnDevChangeListener> list, OnDevChangeListener l) {
		if (l != null && !list.contains(l)) {
			list.add(l);
		}
	}

	void registerOnDevAddListener(OnDevChangeListener l) {
		addOnce(addListeners, l);
	}

	void registerOnDevRenameListener(OnDevChangeListener l) {
		addOnce(renameListeners, l);
	}

	void registerOnDevDeleteListener(OnDevChangeListener l) {
		addOnce(deleteListeners, l);
	}

	void fireDevAdded(XmDevice device) {
		// The iteration sees a snapshot, so a listener added during this fire is not called for
		// this event.
		for (OnDevChangeListener l : addListeners) {
			l.onDevAdded(device);
		}
	}

	void fireDevRenamed(int cameraId, String name) {
		for (OnDevChangeListener l : renameListeners) {
			l.onDevRenamed(cameraId, name);
		}
	}

	void fireDevDeleted(int cameraId) {
		for (OnDevChangeListener l : deleteListeners) {
			l.onDevDeleted(cameraId);
		}
	}
}
