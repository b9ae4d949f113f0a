package com.talvomex;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.agent.talvomex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.6";
  public static final String BASE_URL = "https://api.service.example/";
  public static final String WEBSITE_URL = "https://merchant.service.example/#/";
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
