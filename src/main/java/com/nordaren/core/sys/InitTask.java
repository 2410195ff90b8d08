/*
 * Initializes the SDK on a worker thread. It loads server code data for the country and takes the
 * server code either as given or parsed from the country code. It then resolves that code to a
 * management IP and runs native init on a separate thread that it waits for. On success XmSystem
 * is marked inited with loginType 1 and the listener gets onSuc. After native init, onInitEnd runs
 * and the device and LAN-search listeners are registered whether or not init succeeded.
 * initSemaphore is released on the early error return, after native init, and in the catch block.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.xm.logger_lib.LogAction;
import com.xm.logger_lib.LogArg;
import com.xm.logger_lib.XmLogger;
import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.utils.AppInfo;
import com.nordaren.utils.ThreadUtil;
import com.nordaren.utils.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

class InitTask implements Runnable
{
	final XmSystem system;

	final Context context;

	final String countryCode;

	final String serverCode;

	/**
	 * When false, serverCode is used as given; when true, the server code is parsed from
	 * countryCode.
	 */
	final boolean bCountryCode;

	final OnXmSimpleListener listener;

	InitTask(XmSystem system, Context context, String countryCode,
			String serverCode, boolean bCountryCode, OnXmSimpleListener listener)
	{
		this.system = system;
		this.context = context;
		this.countryCode = countryCode;
		this.serverCode = serverCode;
		this.bCountryCode = bCountryCode;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmInit thread");

		String result = "";
		try
		{
			system.logger.log(
					"@xmInit,begin appversion:{} appname:{} pkgname:{} processname:{}　countrycode:{} servercode:{}",
					new Object[]
					{ AppInfo.getAppVersion(context), AppInfo.getAppName(context),
							AppInfo.getPackageName(context), AppInfo.getProcessName(context),
							countryCode, serverCode });
			system.serverCodeParser.updateContext(context, countryCode);

			// A failed device type lookup is only logged, and init continues without it.
			DevTypeEntry[] devTypes;
			try
			{
				devTypes = system.serverCodeParser.getDevTypeMap();
			} catch (Exception e)
			{
				e.printStackTrace();
				devTypes = null;
			}

			if (devTypes == null)
			{
				system.logger.log("@xmInit,get device type map error----");
			}

			system.logger.log("@xmInit,getDevTypeMap over bCountryCode:{}",
					bCountryCode);

			String servercode = "";
			if (!bCountryCode)
			{
				servercode = serverCode;
				system.countryCode = countryCode;
				result = servercode;
				system.logger.log("@xmInit,login with servercode:{}", countryCode);

			} else
			{
				try
				{
					// A parse exception leaves servercode empty, which later ends init with a
					// parse error.
					servercode = system.serverCodeParser.getServerCode();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(servercode))
				{
					system.countryCode = countryCode;
				}

				system.logger.log(
						"@xmInit,the parsed servercode is:{},contrycode is:{}　",
						new Object[]
						{ servercode, countryCode });
				result = servercode;
			}

			String mgrIp = "";

			// An empty server code skips the IP lookup and sets mgrIp to null, so both cases fall
			// into the error branch below.
			if (!TextUtils.isEmpty(result))
			{
				try
				{
					mgrIp = system.serverCodeParser.getServerIp(result);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				system.logger.log("@xmInit,parse server address:{} ", mgrIp);
			} else
			{
				mgrIp = null;
			}

			// XmSystem's server fields change only once an IP is found, so a failed parse keeps
			// the previous values.
			if (!TextUtils.isEmpty(mgrIp))
			{
				system.serverCode = servercode;
				system.loginType = 1;
				system.mgrIp = mgrIp;
			}

			// This early error return reports 100/30001 and frees initSemaphore without running
			// native init.
			if (TextUtils.isEmpty(mgrIp) || TextUtils.isEmpty(result))
			{
				if (listener != null)
				{
					listener.onErr(new XmErrInfo(100L, 30001L,
							"parse login ip err"));
				}
				system.initSemaphore.release();
				return;
			}

			XmSysDataDef.XmInitInfo initInfo = new XmSysDataDef.XmInitInfo();
			initInfo.DevModels = system.serverCodeParser.getDevModels();
			LogUtil.log("INit", "----DevModels--- " + initInfo.DevModels[0]);
			XmLogger.logProcessing(LogAction.Init, new LogArg("servercode",
					system.serverCode), new LogArg("mgrip", mgrIp));
			initInfo.MgrIp = mgrIp;
			initInfo.mAppContext = context;
			initInfo.ppi = system.appContext.getResources().getDisplayMetrics().densityDpi;
			// Only the SHOWMO and SHOWMO_COMPAT app types set isPieces.
			initInfo.isPieces = AppConfig.appType == XmAppType.SHOWMO.value
					|| AppConfig.appType == XmAppType.SHOWMO_COMPAT.value;

			initInfo.useIpv6 = false;

			// Native init runs on InitThread, which writes its result here. join blocks this task
			// until that thread finishes, so bResult is read only after the write. If the join is
			// interrupted, bResult may still be false and init counts as failed.
			final AtomicBoolean bResult = new AtomicBoolean(false);
			InitThread thread = new InitThread(this, bResult, initInfo);
			thread.start();
			try
			{
				thread.join();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if (bResult.get())
			{

				system.logger.log(
						"@xmInit,suc mgrip:{} sdkversion:{} sdkversioncode:{} apptypeid:{} appprefix:{}",
						new Object[]
						{ initInfo.MgrIp, "1.10.2", 10, AppConfig.appType,
								AppConfig.appPrefix });

				system.inited = true;
			} else
			{
				// A failure calls onErr but does not return, so the steps below still run.
				if (listener != null)
				{
					listener.onErr(system.xmGetErrInfo());
				}
				system.inited = false;
			}
			if (system.mgrConnectMonitor == null)
			{
				system.mgrConnectMonitor = new MgrConnectMonitor(system.appContext);
			}

			// The semaphore is released before onSuc, so a waiter may proceed before the listener
			// hears of success.
			system.initSemaphore.release();
			system.initTask = null;
			if (system.inited)
			{
				if (listener != null)
				{
					listener.onSuc();
				}
			}

			system.logger.log("@xmInit,end");

			system.onInitEnd();

			system.deviceManager.registerOnDevAddListener(system.devChangeListener);
			system.deviceManager.registerOnDevRenameListener(system.devChangeListener);
			system.deviceManager.registerOnDevDeleteListener(system.devChangeListener);

			system.xmGetExtraBinderManager().xmAddLanSearchListener(system.lanSearchListener);

			return;

		} catch (Exception e)
		{

			e.printStackTrace();
			system.initSemaphore.release();
			system.logger.log("@xmInit,Exception " + e.toString());
			if (listener != null)
			{
				listener.onErr(system.xmGetErrInfo());
			}
			system.initTask = null;
		}
	}
}
