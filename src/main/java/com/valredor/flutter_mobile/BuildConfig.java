package com.valredor.flutter_mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.fanapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "exampleFanapp";
  public static final int VERSION_CODE = 1082;
  public static final String VERSION_NAME = "7.20";
}
