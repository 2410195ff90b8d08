package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.executor.TaskExecutor;

/**
 * Pan/tilt control.
 */
class PtzController extends SystemModule implements IXmPTZPlayCtrl {
	PtzController(Listener owner) {
		super(owner);
	}

	@Override
	public boolean xmPtzMove(final int cameraId, final int direction, OnXmSimpleListener listener) {
		final OnXmSimpleListener l = MainCallbacks.wrap(listener);
		if (direction < 0 || direction > 3) {
			if (l != null) {
				l.onErr(new XmErrInfo(190L, 14000L, "illegal param"));
			}
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok = system().jni.native_ipc_ctrl(cameraId, "ptzMove", String.valueOf(direction));
				if (l != null) {
					if (ok) {
						l.onSuc();
					} else {
						l.onErr(system().xmGetErrInfo());
					}
				}
			}
		});
		return true;
	}
}
