/*
 * Lifecycle for one provisioning method; exitSend and exitSearch end the two phases separately.
 */
package com.nordaren.core.sys;

/**
 * One way of bringing a new camera onto the network and finding it: send (the Wi-Fi credentials)
 * and search (for the camera once it has joined).
 */
abstract class LinkWork {
	abstract void start();

	abstract void pause();

	abstract void resume();

	abstract void exitSend();

	abstract void exitSearch();
}
