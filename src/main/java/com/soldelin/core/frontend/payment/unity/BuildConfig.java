package com.soldelin.core.frontend.payment.unity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soldelin.core.frontend.payment.unity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "providerGoogle";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
