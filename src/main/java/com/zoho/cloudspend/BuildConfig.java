package com.zoho.cloudspend;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.zoho.cloudspend";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 15;

  public static final String VERSION_NAME = "2.2";
}
