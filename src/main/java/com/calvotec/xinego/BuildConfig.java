package com.calvotec.xinego;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvotec.xinego";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "QQ";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.0";
  public static final boolean LOG_DEBUG = false;
}
