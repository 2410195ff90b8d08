/*
 * Base class for the parts of the SDK that must reach the system. Each one keeps the owner given
 * at construction, and system() resolves the system through that owner.
 */
package com.nordaren.core.sys;

/**
 * A part of the SDK (controller, distributor) that reaches the system through its owner reference.
 */
abstract class SystemModule {

	/** The owner of a module; SystemRefHolder is the system's one. */
	interface Listener {
	}

	final Listener owner;

	SystemModule(Listener owner) {
		this.owner = owner;
	}

	/**
	 * Casts the owner to SystemRefHolder, so a module built with any other Listener throws
	 * ClassCastException here.
	 */
	final XmSystem system() {
		return ((SystemRefHolder) owner).system;
	}
}
