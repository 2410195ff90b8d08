/*
 * Moves the session to the management server for a new country code. It resolves the country to a
 * server code and IP, then stores them on XmSystem with loginType 3. It then disconnects from the
 * current management server, logs out if logged in, and reconfigures the native layer with the new
 * IP. relocateSemaphore is released on the parse failure, success and exception paths.
 */
package com.nordaren.core.sys;

import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtil;

class ReLocateCountryTask implements Runnable
{
	final XmSystem system;

	final String countryCode;

	final OnXmListener listener;

	ReLocateCountryTask(XmSystem system, String countryCode,
			OnXmListener listener)
	{
		this.system = system;
		this.countryCode = countryCode;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmReLocateCountry thread");
		try
		{
			system.serverCodeParser.updateContext(system.appContext, countryCode);

			String servercode = system.serverCodeParser.getServerCode();

			String mgrIp = null;
			// The IP is looked up only for a non-empty server code, so an empty code leaves mgrIp
			// null and takes the error branch.
			if (!TextUtils.isEmpty(servercode))
			{
				mgrIp = system.serverCodeParser.getServerIp(servercode);
			}

			if (TextUtils.isEmpty(servercode) || TextUtils.isEmpty(mgrIp))
			{
				if (listener != null)
				{
					listener.onErr(new XmErrInfo(-100L, 30001L,
							"xmReLocateCountry parse login ip err"));
				}
				system.relocateSemaphore.release();
				system.logger.log("@xmReLocateCountry parse login ip err");
				return;
			}

			system.logger.log(
					"@xmReLocateCountry,the parsed servercode is:{},contrycode is:{},mgrip is:{},first login servercode is:{}",
					servercode, countryCode, mgrIp, system.serverCode);

			// These fields are set before the disconnect, so they already hold the new server when
			// logout and reconfiguration run.
			system.serverCode = servercode;
			system.loginType = 3;
			system.mgrIp = mgrIp;
			system.countryCode = countryCode;

			LogUtil.log("MgrDisconn", "===native_xmReConfigMgrIp------==");
			system.xmMgrDisconnect();
			system.logger.log("@xmReLocateCountry xmMgrDisconnect over");

			if (system.loginInfo != null)
			{
				system.xmLogout();
			}

			system.logger.log("@xmReLocateCountry xmLogout over");

			boolean bres = system.nativeApi.native_xmReConfigMgrIp(mgrIp);

			system.logger.log("@xmReLocateCountry native_xmReConfigMgrIp over bres:{}", bres);

			if (listener != null && !bres)
			{
				listener.onErr(system.xmGetErrInfo());
			} else if (listener != null)
			{
				// Reports system.serverCode, which now holds the newly parsed code.
				listener.onSuc(system.serverCode);
			}

			system.relocateSemaphore.release();
			system.logger.log("@xmReLocateCountry over");

		} catch (Exception e)
		{
			system.logger.log("@xmReLocateCountry Exception " + e.toString());
			system.relocateSemaphore.release();
			if (listener != null)
			{
				listener.onErr(system.xmGetErrInfo());
			}
		}
		system.reLocateTask = null;
	}
}
