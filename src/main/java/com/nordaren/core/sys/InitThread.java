/*
 * Runs native_xmInit on its own thread and stores the boolean result in the AtomicBoolean shared
 * with InitTask, which reads it after join.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmSysDataDef;

import java.util.concurrent.atomic.AtomicBoolean;

class InitThread extends Thread
{
	final InitTask owner;

	final AtomicBoolean success;

	final XmSysDataDef.XmInitInfo info;

	InitThread(InitTask owner, AtomicBoolean bResult, XmSysDataDef.XmInitInfo initInfo)
	{
		this.owner = owner;
		this.success = bResult;
		info = initInfo;

	}

	@Override
	public void run()
	{
		super.run();

		success.set(owner.system.nativeApi.native_xmInit(info));
	};
}
