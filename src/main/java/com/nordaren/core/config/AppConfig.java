/*
 * Holds mutable static type values and a name prefix shared across the app.
 */
package com.nordaren.core.config;

/**
 * 应用的类型设置, 上报服务器时使用.
 */
public class AppConfig {
	public static int appType = 1;
	public static int typeId = 1;
	public static int platformType = 1;
	public static String appPrefix = "nordaren";
}
