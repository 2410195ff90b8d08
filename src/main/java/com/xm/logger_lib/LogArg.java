/*
 * A key and value pair passed to logger methods; the constructor accepts either as null.
 */
package com.xm.logger_lib;

public class LogArg {
	public String key;
	public String value;

	public LogArg(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
