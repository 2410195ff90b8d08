/*
 * Message `what` codes for the scan screen and its decode thread. DecodeHandler acts on DECODE and
 * QUIT, and answers with DECODE_SUCCEEDED or DECODE_FAILED.
 */
package com.zxing.comment;

/**
 * Message ids of the scan screen's handlers (CaptureActivityHandler and the decode thread's handler).
 */
public final class Constant {

	public static final int AUTO_FOCUS = 1;
	public static final int DECODE = 2;
	public static final int DECODE_SUCCEEDED = 3;
	public static final int DECODE_FAILED = 4;
	public static final int RESTART_PREVIEW = 5;
	public static final int QUIT = 6;

	private Constant() {
	}
}
