/*
 * Declares no members of its own; all it has is inherited from SystemModule.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;

/**
 * The pan/tilt controller handed out by xmGetPTZPlayController.
 */
class PtzController extends SystemModule implements IXmPTZPlayCtrl {
	PtzController(Listener owner) {
		super(owner);
	}
}
