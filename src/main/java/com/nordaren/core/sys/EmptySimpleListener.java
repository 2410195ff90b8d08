/*
 * Implements OnXmSimpleListener with both callbacks empty, so any success or error passed to it is
 * discarded.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class EmptySimpleListener implements OnXmSimpleListener
{
	final XmSystem system;

	EmptySimpleListener(XmSystem system)
	{
		this.system = system;
	}

	@Override
	public void onSuc()
	{
	}

	@Override
	public void onErr(XmErrInfo info)
	{
	}
}
