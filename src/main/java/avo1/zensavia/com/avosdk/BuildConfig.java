package avo1.zensavia.com.avosdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    @Deprecated
    public static final String APPLICATION_ID = "avo1.zensavia.com.avosdk";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "0.2";
    public static final String API_PATH = "https://sdk-backend.example/";
    public static final String API_SECRET = "API_SECRET_PLACEHOLDER";
    public static final String LIBRARY_PACKAGE_NAME = "avo1.zensavia.com.avosdk";
    public static final boolean LOGS_ENABLED = true;
    public static final String SDK_PARTNER_NAME = "PARTNER";
    public static final String SIP_USER_AGENT = "voice-client.example_android";
}
