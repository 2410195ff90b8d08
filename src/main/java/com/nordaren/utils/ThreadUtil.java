/*
 * Renames the calling thread; a refused rename is printed and ignored.
 */
package com.nordaren.utils;

public class ThreadUtil {
	public static void setThreadName(String name) {
		try {
			Thread.currentThread().setName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
