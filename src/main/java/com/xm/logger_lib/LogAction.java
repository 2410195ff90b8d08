/*
 * Lists the kinds of action that a log entry can belong to.
 */
package com.xm.logger_lib;

public enum LogAction {
	Login, Realplay, Playback, AddDev, Init
}
