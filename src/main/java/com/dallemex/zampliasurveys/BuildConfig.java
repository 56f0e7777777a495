package com.dallemex.zampliasurveys;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.dallemex.zampliasurveys";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "1.1.1";
    public static final String DALLEMEX_API_KEY = "";
    public static final String DALLEMEX_API_KEY_PRODUCTION = "";
}
