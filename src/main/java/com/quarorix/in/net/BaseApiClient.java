/*
 * Holds the request constants and static helpers shared by API clients, and leaves the actual POST
 * and GET transport to subclasses. Subclasses call buildUrl to form the request address,
 * buildUserAgent for the User-Agent value and getTimeout for connection limits. Several constants
 * call into the application instance when the class is first loaded.
 */
package com.quarorix.in.net;

import android.os.Build;

import com.evvotec.zeroandroid.http.HostSetting;

import com.quarorix.in.activity.QuarorixInApplication;

import java.util.Map;

public abstract class BaseApiClient {

    public static final String LOGIN_AUTH_HEADER = "QUARORIX-PHONE-LOGIN-AUTH";
    public static final String BASE_URL = HostSetting.rebase("http://api.service.example/v1.1/");
    public static final String PATH_PREFIX = "yin/";
    public static final String YIN_API_URL = HostSetting.rebase("http://api.service.example/v1.1/yin/");
    public static final String HEADER_BUYER_ID = "BUYERID";
    public static final String HEADER_APP_TYPE = "APPTYPE";
    public static final String HEADER_YIN_VERSION = "yinversion";
    public static final String HEADER_URS_TOKEN = "URSMobToken";
    public static final String HEADER_URS_ID = "URSMobID";
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String NULL_VALUE = "null";
    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_MOBILE = "MOBILE";
    public static final String NETWORK_MOBILE_TYPE = "MOBILE";
    public static final String APP_NAME = QuarorixInApplication.getHostVersionName();
    public static final String MARKET = QuarorixInApplication.getInstance().getAppKey();
    public static final String CLIENT_VERSION = "android-" + QuarorixInApplication.getQuarorixInVersionName();
    /**
     * Gives "yin-android-<version name>", which PRODUCT_PARAM then turns into the query pair that
     * buildUrl appends to every URL.
     */
    public static final String PRODUCT_NAME = "yin-" + CLIENT_VERSION;
    public static final String PRODUCT_PARAM = "product=" + PRODUCT_NAME;
    public static final String USER_AGENT_BASE = APP_NAME;
    /**
     * The parenthesis opened here is left open; buildUserAgent appends "null)" to close it.
     */
    public static final String USER_AGENT = USER_AGENT_BASE + " (" + Build.BRAND + ";" + Build.MODEL + "; "
            + "Android" + " " + Build.VERSION.RELEASE + "; " ;

    /**
     * Implementations return the response body as text; HttpApiClient returns null when no body
     * could be obtained.
     */
    protected abstract String post(String baseUrl, String path, int connectTimeout, int readTimeout, Map<String, String> params, Map<String, String> headers);

    protected abstract String get(String baseUrl, String path);

    /**
     * A null baseUrl falls back to YIN_API_URL. url must not be null. The product pair is always
     * appended, joined with "&" when the path already has a query and with "?" otherwise. For
     * example, "list?page=2" becomes base + "list?page=2&product=yin-android-<version>", and
     * "list" becomes base + "list?product=yin-android-<version>".
     */
    protected static String buildUrl(String baseUrl, String url) {
        if (baseUrl == null) {
            baseUrl = YIN_API_URL;
        }

        if (url.contains("?")) {
            url = baseUrl + url + "&" + PRODUCT_PARAM;
        } else {
            url = baseUrl + url + "?" + PRODUCT_PARAM;
        }

        return url;
    }

    /**
     * Produces "<brand name>/<app name> (<Build.BRAND>;<Build.MODEL>; Android <release>; null)
     * MOBILE".
     */
    protected static String buildUserAgent() {
        StringBuilder sb = new StringBuilder(QuarorixInApplication.getInstance().getBrandName());
        sb.append("/").append(USER_AGENT).append(NULL_VALUE);
        sb.append(")").append(" ");
        sb.append("MOBILE");
        return sb.toString();
    }

    /**
     * Returns a read timeout in milliseconds chosen by the network type code: 0 gives 15000, 1
     * gives 30000, 2 gives 25000, and any other code keeps 20000. HttpApiClient.setTimeouts uses
     * half of this value as the connect timeout.
     */
    protected static int getTimeout() {
        int timeout = 20000;
        switch (NetworkType.getType()) {
            case 0:
                timeout = 15000;
                break;
            case 1:
                timeout = 30000;
                break;
            case 2:
                timeout = 25000;
                break;
        }

        return timeout;
    }



}
