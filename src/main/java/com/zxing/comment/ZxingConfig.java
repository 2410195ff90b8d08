/*
 * Holds the scan screen's options with their defaults. The class has only getters, so every
 * instance carries these values. Being Serializable, it can be put into an Intent extra.
 */
package com.zxing.comment;

import java.io.Serializable;

/**
 * Settings of the scan screen: beep and vibration after a scan, and the viewfinder's colours.
 */
public class ZxingConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Beep after a successful scan */
	private boolean playBeep = true;
	/** Vibrate after a successful scan */
	private boolean shake = true;
	/** Colour of the viewfinder's four corners */
	private int reactColor = 0xFF12B7F5;
	/** Colour of the viewfinder's border line (0: no line) */
	private int frameLineColor = 0;
	/** Colour of the moving scan line */
	private int scanLineColor = 0xFF12B7F5;

	public boolean isPlayBeep() {
		return playBeep;
	}

	public boolean isShake() {
		return shake;
	}

	public int getReactColor() {
		return reactColor;
	}

	/**
	 * ViewfinderView skips the border entirely when this returns 0.
	 */
	public int getFrameLineColor() {
		return frameLineColor;
	}

	public int getScanLineColor() {
		return scanLineColor;
	}
}
