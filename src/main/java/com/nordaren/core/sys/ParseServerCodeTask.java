/*
 * Resolves a country code to a server code on a worker thread and reports it to the listener.
 * Unlike ReLocateCountryTask, it changes no XmSystem server fields and releases no semaphore.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class ParseServerCodeTask implements Runnable
{
	final XmSystem system;

	final Context context;

	final String countryCode;

	final OnXmListener listener;

	ParseServerCodeTask(XmSystem system, Context context, String countryCode,
			OnXmListener listener)
	{
		this.system = system;
		this.context = context;
		this.countryCode = countryCode;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmParseCountryCodeToServerCode thread");
		system.serverCodeParser.updateContext(context, countryCode);
		String tmp = system.serverCodeParser.getServerCode();
		system.logger.log(
				"@xmParseCountryCodeToServerCode,countrycode:{} parse servercode:{}----",
				new Object[]
				{ countryCode, tmp });
		// A null or empty result reports a default XmErrInfo; otherwise onSuc receives the server
		// code string.
		if (TextUtils.isEmpty(tmp))
		{
			listener.onErr(new XmErrInfo());
		} else
		{
			listener.onSuc(tmp);
		}
	}

}
