/*
 * Turns link-work events into bind outcomes for the app's OnXmBindListener. A found device goes
 * straight into startBind in LinkWorkManager, which calls back into bindSelf, bindOther or unbind.
 * These hooks look up the bound account or bind the device natively. Every result is posted to the
 * main thread and reads the current listener only when it runs, so a null listener at that moment
 * drops the result.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmBindListener;

/**
 * The binder the app gets: a found camera is checked (startBind) and then bound to the account,
 * or reported as already bound. Results reach the OnXmBindListener on the main thread.
 */
class BinderManager extends LinkWorkManager {
	/**
	 * Written from any thread and read inside the posted Runnables, hence volatile.
	 */
	private volatile OnXmBindListener bindListener;

	BinderManager(SysCore core) {
		super(core);
	}

	@Override
	public void setOnBindListener(OnXmBindListener listener) {
		bindListener = listener;
	}

	private interface Call {
		void call(OnXmBindListener l);
	}

	private void deliver(final Call c) {
		MainCallbacks.post(new Runnable() {
			@Override
			public void run() {
				OnXmBindListener l = bindListener;
				if (l != null) {
					c.call(l);
				}
			}
		});
	}

	@Override
	public void onLinkDevFound(String uuid) {
		logger.log("@bind device found uuid:{}", uuid);
		startBind(uuid);
	}

	@Override
	public void onLinkDevConnectMgrErr(final String uuid) {
		deliver(new Call() {
			@Override
			public void call(OnXmBindListener l) {
				l.onDevConnectMgrErr(uuid);
			}
		});
	}

	@Override
	public void onLinkErr(final XmErrInfo errInfo) {
		deliver(new Call() {
			@Override
			public void call(OnXmBindListener l) {
				// Link errors carry no device id, so an empty id is passed with the error.
				l.addErr("", errInfo);
			}
		});
	}

	@Override
	protected boolean bindSelf(String uuid, String shortUuid) {
		// The account is fetched on the calling thread before posting, so the listener gets the
		// value read now.
		final String account = xmSystem.jni.native_xmGetBindAccount(uuid);
		deliver(new Call() {
			@Override
			public void call(OnXmBindListener l) {
				l.addedBySelf("该设备已被您绑定", account);
			}
		});
		return true;
	}

	@Override
	protected boolean bindOther(String uuid, String shortUuid) {
		final String account = xmSystem.jni.native_xmGetBindAccount(uuid);
		deliver(new Call() {
			@Override
			public void call(OnXmBindListener l) {
				l.addedByOther("该设备已被其他账号绑定", account);
			}
		});
		return true;
	}

	@Override
	protected boolean unbind(final String uuid, String shortUuid) {
		// On failure the system's last error is read here, before posting, so the posted callback
		// shows this failure.
		final XmDevice device = xmSystem.jni.native_xmBindDevice(uuid);
		if (device == null) {
			final XmErrInfo err = xmSystem.xmGetErrInfo();
			deliver(new Call() {
				@Override
				public void call(OnXmBindListener l) {
					l.addErr(uuid, err);
				}
			});
			return false;
		}
		// Device-list listeners hear of the new device synchronously, before the bind listener's
		// success is posted.
		xmSystem.deviceManager.fireDevAdded(device);
		deliver(new Call() {
			@Override
			public void call(OnXmBindListener l) {
				l.addedSuccess(device);
			}
		});
		return true;
	}
}
