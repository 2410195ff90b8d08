/*
 * Fetches every camera setting in one native call and stores the result in the manager under
 * configLock. It then drains the queued listeners under stateLock and notifies them through post.
 * Success resets failCount and marks the config as loaded. A null result raises failCount and
 * keeps any earlier configInfo.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAllConfigInfo;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads all of the camera's settings at once into the manager's configInfo and answers every
 * listener that queued up while the load ran. A failure counts towards failCount.
 */
class AllConfigTask extends InfoTask {

	AllConfigTask(InfoCacheManager manager) {
		super(manager);
	}

	@Override
	public void run() {
		XmAllConfigInfo info = bridge().native_xmGetAllConfigInfo(cameraId());
		// The error is read right after the failing call, before other work can replace it.
		final XmErrInfo err = info == null ? lastErr() : null;
		synchronized (InfoCacheManager.configLock) {
			if (info != null) {
				manager.configInfo = info;
				manager.allConfigLoaded = true;
				manager.failCount = 0;
			} else {
				manager.failCount++;
			}
		}
		final List<OnXmSimpleListener> waiting;
		synchronized (InfoCacheManager.stateLock) {
			// The list is copied and cleared, and the requesting flag is dropped, all under the
			// same lock, so each listener queued so far is answered exactly once by this run.
			waiting = new ArrayList<>(manager.pendingConfigListeners);
			manager.pendingConfigListeners.clear();
			manager.allConfigRequesting = false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (OnXmSimpleListener l : waiting) {
					if (err == null) {
						l.onSuc();
					} else {
						l.onErr(err);
					}
				}
			}
		});
	}
}
