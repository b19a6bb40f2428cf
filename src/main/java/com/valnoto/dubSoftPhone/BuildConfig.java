package com.valnoto.dubSoftPhone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnoto.dubSoftPhone";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 135;
  public static final String VERSION_NAME = "1.3.5";
  // Fields from build type: release
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "44303834463431";
}
