package com.av.adblocker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.totaladblock.contentblock";
  public static final String FLAVOR = "totalcontentblockGalaxystore";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "1.3.7";
  public static final String FLAVOR_brand = "totalcontentblock";
  public static final boolean CONTENT_BLOCKING_ONLY = true;
  public static final boolean SUPPORT_IN_APP_PURCHASING = false;
  public static final String FLAVOR_distribution = "galaxystore";
}
