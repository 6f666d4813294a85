package com.calvidor.zzq.zygdoctor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvidor.zzq.zygdoctor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "CALVIDOR";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "1.3.0.5";
  // Fields from build type: release
}
