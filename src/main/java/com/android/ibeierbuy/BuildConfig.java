package com.android.ibeierbuy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;//本地调试版本
  public static final String APPLICATION_ID = "com.android.ibeierbuy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.1.1";
  public static final int VERSION_CODE = 51;
}
