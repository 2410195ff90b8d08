/*
 * Switches the session to the management server named by a device's server code. It resolves that
 * code to an IP and records the new server state on XmSystem with loginType 2. It then logs out if
 * logged in, disconnects from the current management server and reconfigures the native layer with
 * the new IP. The parse failure, success and exception paths each release
 * system.relocateSemaphore.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtil;

class ConnectDevServerTask implements Runnable
{
	final XmSystem system;

	final XmDevice device;

	final OnXmSimpleListener listener;

	/**
	 * This value is stored into system.countryCode; system.serverCode takes the device's own
	 * server code instead.
	 */
	final String serverCode;

	ConnectDevServerTask(XmSystem system, XmDevice device,
			OnXmSimpleListener listener, String serverCode)
	{
		this.system = system;
		this.device = device;
		this.listener = listener;
		this.serverCode = serverCode;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmConnectToDevServer thread");

		String mgrIp = system.serverCodeParser.getServerIp(device.getmServerCode());

		try
		{
			// A server code that cannot be resolved reports error 100/30001 and leaves XmSystem's
			// server fields untouched.
			if (mgrIp == null)
			{
				if (listener != null)
				{
					listener.onErr(new XmErrInfo(100L, 30001L,
							"xmConnectToDevServer parse login ip err"));
				}
				LogUtil.log("RelocateSem", "==xmConnectToDevServer3==");
				system.relocateSemaphore.release();
				return;
			}

			system.serverCode = device.getmServerCode();
			system.loginType = 2;
			system.mgrIp = mgrIp;
			system.countryCode = serverCode;

			system.logger.log(
					"@xmConnectToDevServer devName:{} devId:{} toservercode:{} curServerCode:{} tomgrip:{} mCountryCode:{]",
					new Object[]
					{ device.getmName(), device.getmCameraId(), device.getmServerCode(),
							system.serverCode, mgrIp, system.countryCode });

			// Logout comes before the disconnect here; ReLocateCountryTask does the two steps in
			// the reverse order.
			if (system.loginInfo != null)
			{
				system.xmLogout();
			}

			system.xmMgrDisconnect();

			LogUtil.log("Server", "--xmConnectToDevServer native_xmReConfigMgrIp---");
			boolean bres = system.nativeApi.native_xmReConfigMgrIp(mgrIp);
			LogUtil.log("Server", "--xmConnectToDevServer native_xmReConfigMgrIp after---" + bres);

			if (listener != null)
			{
				if (!bres)
				{
					listener.onErr(system.xmGetErrInfo());
				} else
				{
					listener.onSuc();
				}
			}
			LogUtil.log("RelocateSem", "==xmConnectToDevServer4==");
			system.relocateSemaphore.release();
		} catch (Exception e)
		{
			system.logger.log("@xmConnectToDevServer Exception " + e.toString());
			system.relocateSemaphore.release();
			if (listener != null)
			{
				listener.onErr(system.xmGetErrInfo());
			}
		}
		system.connectDevServerTask = null;
	}
}
