/*
 * Gives system-wide managers the XmSystem singleton and its logger, both captured once when the
 * manager is constructed.
 */
package com.nordaren.core.sys;

import com.nordaren.core.log.SdkLogger;

/**
 * Base of the system-wide managers: the system and its logger.
 */
public class BaseManager {
	final XmSystem xmSystem;
	final SdkLogger logger;

	BaseManager() {
		xmSystem = (XmSystem) XmSystem.getInstance();
		logger = xmSystem.logger;
	}
}
