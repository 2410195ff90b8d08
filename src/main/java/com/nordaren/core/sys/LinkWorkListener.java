/*
 * Callbacks a LinkWork uses to report found cameras by uuid, and provisioning errors.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;

/**
 * What a LinkWork reports to its manager.
 */
interface LinkWorkListener {
	/** a camera joined the network and reached the server */
	void onLinkDevFound(String uuid);

	/** a camera joined the network but cannot reach the server */
	void onLinkDevConnectMgrErr(String uuid);

	void onLinkErr(XmErrInfo errInfo);
}
