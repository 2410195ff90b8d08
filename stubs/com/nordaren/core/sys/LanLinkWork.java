// Stand-in for the camera SDK's LAN broadcast search for a wired camera; asks the native bridge stand-in.
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.log.SdkLogger;
import com.nordaren.core.model.XmDevice;

import java.util.List;

/**
 * Stand-in for the SDK's LAN link work, which finds a camera that is already on the phone's LAN
 * (wired) by broadcast search. Here the search asks the native bridge for the cameras the stand-in
 * has on the LAN and reports the first one the account does not have yet.
 */
class LanLinkWork extends LinkWork {
	final LinkWorkListener listener;
	final XmSystem xmSystem;
	final SdkLogger logger;
	private volatile boolean searching = false;
	private Thread worker;

	LanLinkWork(String ssid, String password, LinkWorkListener listener, Context context, SysCore sysCore,
			XmSystem xmSystem, SdkLogger logger) {
		this.listener = listener;
		this.xmSystem = xmSystem;
		this.logger = logger;
	}

	@Override
	synchronized void start() {
		searching = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				while (searching) {
					List<XmDevice> found = xmSystem.jni.native_xmLanSearch();
					for (XmDevice d : found) {
						if (xmSystem.xmFindDevice(d.getmCameraId()) == null) {
							searching = false;
							logger.log("@lanlink found uuid:{}", d.getmUuid());
							listener.onLinkDevFound(d.getmUuid());
							return;
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "camera-standin-lanlink");
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	void pause() {
	}

	@Override
	void resume() {
	}

	@Override
	void exitSend() {
	}

	@Override
	synchronized void exitSearch() {
		searching = false;
		if (worker != null) {
			worker.interrupt();
		}
	}
}
