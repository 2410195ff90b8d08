// Stand-in for the camera SDK's AP-mode provisioning (phone on the camera's hotspot); asks the native bridge stand-in.
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.log.SdkLogger;

/**
 * Stand-in for the SDK's AP link work: the phone joins the new camera's own hotspot and hands it
 * the network there. Here it waits for the camera the stand-in has queued for binding and lists it
 * with the account's devices (refreshTempApModeDevList) until it is bound.
 */
class ApLinkWork extends LinkWork {
	final String ssid;
	final String password;
	final LinkWorkListener listener;
	private volatile boolean searching = false;
	private Thread worker;

	ApLinkWork(String ssid, String password, LinkWorkListener listener, Context context, SysCore sysCore,
			XmSystem xmSystem, SdkLogger logger) {
		this.ssid = ssid;
		this.password = password;
		this.listener = listener;
	}

	@Override
	synchronized void start() {
		final XmSystem system = (XmSystem) XmSystem.getInstance();
		searching = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!system.jni.native_xmLinkSendWifi(ssid, password)) {
					listener.onLinkErr(system.xmGetErrInfo());
					return;
				}
				while (searching) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						return;
					}
					String uuid = system.jni.native_xmLinkSearch();
					if (uuid == null) {
						continue;
					}
					searching = false;
					com.nordaren.core.model.XmDevice d = new com.nordaren.core.model.XmDevice();
					d.setmUuid(uuid);
					d.setmName(uuid);
					synchronized (system.tempApDevices) {
						system.tempApDevices.add(d);
					}
				}
			}
		}, "camera-standin-aplink");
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
