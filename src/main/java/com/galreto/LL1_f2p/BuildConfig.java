package com.galreto.LL1_f2p;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galreto.LL1_f2p";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11020;
  public static final String VERSION_NAME = "2.1.3.1315.625";
  public static final String FLURRY_APIKEY = "YOUR_FLURRY_API_KEY";
}
