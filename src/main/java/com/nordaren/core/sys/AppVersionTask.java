/*
 * Fetches the app version from the native layer on a worker thread. The version goes to the
 * listener's onSuc; if the native call returns null, the system error info goes to onErr. After
 * either callback it clears system.appVersionTask.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class AppVersionTask implements Runnable
{
	final XmSystem system;

	final OnXmListener listener;

	AppVersionTask(XmSystem system, OnXmListener listener)
	{
		this.system = system;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmGetAppVersion thread");
		// Every branch yields a value equal to AppConfig.appType: SHOWMO maps to SHOWMO, IPC360
		// maps to IPC360, and anything else maps to itself.
		int apptype =
				AppConfig.appType != XmAppType.SHOWMO.value ? AppConfig.appType != XmAppType.IPC360.value
						? AppConfig.appType : XmAppType.IPC360.value : XmAppType.SHOWMO.value;
		XmAppVersion appVersion = system.nativeApi.native_xmGetAppVersion(apptype);
		if (appVersion == null)
		{
			system.logger.log("xmGetAppVersion typeid: " + apptype + " err ");
			listener.onErr(system.xmGetErrInfo());
		} else
		{
			system.logger.log("xmGetAppVersion typeid: " + apptype + " version "
					+ appVersion.getVersion());
			listener.onSuc(appVersion);
		}
		system.appVersionTask = null;
	}

}
