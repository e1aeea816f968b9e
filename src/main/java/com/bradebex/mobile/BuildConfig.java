package com.bradebex.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bradebex.saobernardo";
  public static final String BUILD_TYPE = "prodRelease";
  public static final String FLAVOR = "saobernardo";
  public static final int VERSION_CODE = 461;
  public static final String VERSION_NAME = "3.98.1";
  public static final String CONFIGURATION_KEY_PROD = "";
  public static final String CONFIGURATION_KEY_OTA = "";
  public static final boolean OTA = false;
}
