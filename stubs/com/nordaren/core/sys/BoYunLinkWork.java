// Stand-in for the camera SDK's BoYun sound-wave Wi-Fi provisioning; behaves as the WifiLinkWork stand-in.
package com.nordaren.core.sys;

import android.content.Context;

import com.nordaren.core.log.SdkLogger;
import com.nordaren.core.model.XmLinkType;

/**
 * Stand-in for the SDK's BoYun link work (the same over-the-air Wi-Fi provisioning as
 * WifiLinkWork with another vendor's sound-wave coding); here it behaves as WifiLinkWork.
 */
class BoYunLinkWork extends WifiLinkWork {
	BoYunLinkWork(String ssid, String password, LinkWorkListener listener, Context context, SysCore sysCore,
			XmSystem xmSystem, SdkLogger logger) {
		super(ssid, password, XmLinkType.MixLink, listener, context, sysCore, xmSystem, logger);
	}
}
