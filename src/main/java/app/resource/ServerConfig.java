/*
 * Holds static connection settings and the service endpoints, each built from the base URL and a
 * path through TextUtils.appendPair. The base URL comes from the server.base.url system property
 * when it is set. The property must be set before the class loads, because every endpoint string
 * is computed once during class initialization. Reassigning SERVER_BASE_URL later leaves those
 * endpoints unchanged.
 */
package app.resource;

import app.url.TextUtils;

/**
 * APP运行的服务器地址
 */
public class ServerConfig {

    /**
     * 服务器相关参数
     */
    public static int CONNECT_TIMEOUT = 30000;
    public static int READ_TIMEOUT = 30000;
    public static String CHARSET_NAME = "UTF-8";

    /**  APP运行时的服务器地址, the system property server.base.url when it is set   */
    public static String SERVER_BASE_URL = System.getProperty("server.base.url", "https://token.service.example:7443");
    /**
     * Static initializers run top to bottom, so SERVER_BASE_URL already holds its value when these
     * endpoint strings are built.
     */
    public static String TOKEN_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/TimeSaferSecurity/token/");
    public static String ADJUST_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/TimeSaferSecurity/token/adjust.action");
    public static String SMS_CODE_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/TimeSaferSecurity/token/sms/code");
    public static String SMS_CHECK_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/TimeSaferSecurity/token/sms/check");
    public static String APP_LOG_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/TimeSaferSecurity/token/app/log");
    public static String APP_PHONE_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/TimeSaferSecurity/token/app/phone");
    public static String ANDROID_CONFIG_URL = TextUtils.appendPair(new StringBuilder(), SERVER_BASE_URL, "/android.json");

    public static String PAY_APP_ID = "pay_taobao";

    public static String CHANNEL_CHINALIFE = "chinalife";
    public static String CARRIER_TELECOM = "telecom";
    public static String DEFAULT_VERSION = "100";
}
