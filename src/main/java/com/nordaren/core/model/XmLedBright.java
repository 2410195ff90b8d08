/*
 * Mutable light setting with a brightness, a mode and an int array of extra values.
 */
package com.nordaren.core.model;

/**
 * 补光灯: 亮度, 模式, 以及 LM 参数 (values, 只由 LM 参数接口填写).
 */
public class XmLedBright {
	private int brightness;
	private int mode;
	/**
	 * The array is stored and returned by reference, so a change made through either side shows up
	 * in this object.
	 */
	private int[] values;

	public XmLedBright(int brightness, int mode, int[] values) {
		this.brightness = brightness;
		this.mode = mode;
		this.values = values;
	}

	public int getBrightness() { return brightness; }
	public void setBrightness(int brightness) { this.brightness = brightness; }
	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public int[] getValues() { return values; }
	public void setValues(int[] values) { this.values = values; }
}
