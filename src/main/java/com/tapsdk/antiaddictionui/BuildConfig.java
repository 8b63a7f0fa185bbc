package com.tapsdk.antiaddictionui;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tapsdk.antiaddictionui";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 31605001;
  public static final String VERSION_NAME = "3.16.5";
}
