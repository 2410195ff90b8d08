// Stand-in for the camera SDK's over-the-air Wi-Fi provisioning (link work); works through the native bridge stand-in.
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.log.SdkLogger;
import com.nordaren.core.model.XmLinkType;

/**
 * Stand-in for the SDK's Wi-Fi link work, which plays the Wi-Fi name and password to a new camera
 * over the air (sound wave / multicast, per XmLinkType) and then searches for the camera once it
 * has joined the network. Here the credentials go to the camera stand-in through the native
 * bridge, and the search polls the bridge until the queued camera has "joined".
 */
class WifiLinkWork extends LinkWork {
	private static final long POLL_MILLIS = 500;

	final String ssid;
	final String password;
	final XmLinkType linkType;
	final LinkWorkListener listener;
	final Context context;
	final SysCore sysCore;
	final XmSystem xmSystem;
	final SdkLogger logger;
	private volatile boolean justConfigWifi = false;
	private volatile boolean sending = false;
	private volatile boolean searching = false;
	private volatile boolean paused = false;
	private Thread worker;

	WifiLinkWork(String ssid, String password, XmLinkType linkType, LinkWorkListener listener, Context context,
			SysCore sysCore, XmSystem xmSystem, SdkLogger logger) {
		this.ssid = ssid;
		this.password = password;
		this.linkType = linkType;
		this.listener = listener;
		this.context = context;
		this.sysCore = sysCore;
		this.xmSystem = xmSystem;
		this.logger = logger;
	}

	/** 只配网: 摄像机连上 Wi-Fi 后不再搜索绑定 */
	void setJustConfigWifi(boolean justConfigWifi) {
		this.justConfigWifi = justConfigWifi;
	}

	NativeBridge bridge() {
		return xmSystem.jni;
	}

	@Override
	synchronized void start() {
		sending = true;
		searching = !justConfigWifi;
		paused = false;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				logger.log("@linkwork send ssid:{} type:{}", ssid, linkType);
				if (!bridge().native_xmLinkSendWifi(ssid, password)) {
					listener.onLinkErr(xmSystem.xmGetErrInfo());
					return;
				}
				while (searching) {
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
					if (paused || !searching) {
						continue;
					}
					String uuid = bridge().native_xmLinkSearch();
					if (uuid == null) {
						continue;
					}
					searching = false;
					sending = false;
					if (bridge().native_xmDevConnectedMgr(uuid)) {
						listener.onLinkDevFound(uuid);
					} else {
						listener.onLinkDevConnectMgrErr(uuid);
					}
				}
			}
		}, "camera-standin-link");
		worker.setDaemon(true);
		worker.start();
	}

	@Override
	void pause() {
		paused = true;
	}

	@Override
	void resume() {
		paused = false;
	}

	@Override
	void exitSend() {
		// the camera keeps what it has received; searching goes on
		sending = false;
	}

	@Override
	synchronized void exitSearch() {
		searching = false;
		sending = false;
		bridge().native_xmLinkStop();
		if (worker != null) {
			worker.interrupt();
		}
	}
}
