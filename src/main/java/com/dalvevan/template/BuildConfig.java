package com.dalvevan.template;

/**
* Automatically generated file. DO NOT MODIFY
*/
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvevan.watchcore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "watchcore";
  public static final int VERSION_CODE = 29;
  public static final String VERSION_NAME = "2.8";
}
