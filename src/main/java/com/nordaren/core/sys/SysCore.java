/*
 * Extends the public IXmSystem with a package-private bind-state query, so that classes in this
 * package can reach it and app code cannot. The callback interface has four mutually exclusive
 * outcomes.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmSystem;

/**
 * The system core as the SDK's own parts see it: the public IXmSystem plus the bind-state query the
 * binder uses.
 */
public abstract class SysCore implements IXmSystem {

	/** 设备的绑定状态 */
	public interface OnBindStateListener {
		void onErr(XmErrInfo xmErrInfo);

		void onBindBySelf();

		void onBindByOther();

		void onUnBind();
	}

	/**
	 * XmSystem implements this on the task executor and calls the listener there, not on the main
	 * thread.
	 */
	abstract void getBindState(String uuid, OnBindStateListener listener);
}
