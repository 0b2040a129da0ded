/*
 * Builds and sends HTTP requests to the shop API over HttpURLConnection and returns the response
 * body as a string. get, post and fetch each open a connection through openConnection, which
 * applies network-dependent timeouts, then add their own headers before handing the connection to
 * execute. execute adds the shared identity headers and a cookie, writes any form body, and reads
 * a gzip-aware response. Cookies pass through VisitorInfo: addCookies sends one stored cookie, and
 * saveCookies replaces the stored list from Set-Cookie after a 200 response. marketName is cached
 * in a static field on first use by get or doRequest.
 */
package com.quarorix.in.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvotec.zeroandroid.http.HostSetting;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.VisitorInfo;
import com.quarorix.in.util2.AppInstallUtils;
import com.quarorix.in.util2.DisplayUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtils {

    private static final String LOG_TAG = "HttpUtils";

    /**
     * Cached app key sent as the market header; the first get or post call fills it, and later
     * calls reuse it, so a later change of the app key is not picked up.
     */
    private static String marketName = null;

    public static final String MA_APP_KEY = "YOUR_MA_APP_KEY";

    public static final int DEFAULT_PAGE_SIZE = 40;

    public static final int MAX_PAGE_SIZE = 80;

    public static final String URS_TOKEN_HEADER = "URSMobToken";
    public static final String URS_ID_HEADER = "URSMobID";
    public static final String AUTHORIZATION_HEADER = "Authorization";


    public static final String LOGIN_AUTH = "QUARORIX-PHONE-LOGIN-AUTH";

    /**
     * Evaluated once when the class loads, so these strings hold whatever QuarorixInApplication
     * reports at that moment.
     */
    public static String appVersion = QuarorixInApplication.getHostVersionName();

    public static String sdkVersion = QuarorixInApplication.getSdkVersionName();

    /**
     * platformTag goes out in the yinversion header, and sdkTag wraps it once more for the product
     * query parameter that get and post append to every URL; a version of 2.3 gives
     * product=yin-android-2.3.
     */
    public static String platformTag = "android-" + QuarorixInApplication.getQuarorixInVersionName();
    public static String sdkTag = "yin-" + platformTag;

    public static String productQuery = "product=" + sdkTag;

    /**
     * The base passes through HostSetting.rebase once, and API_URL below is concatenated at class
     * load, so later changes to BASE_URL or PATH_PREFIX do not change API_URL.
     */
    public static String BASE_URL = HostSetting.rebase("http://api.shop.example/v1.1/");

    public static String PATH_PREFIX = "yin/";

    public static String API_URL = BASE_URL + PATH_PREFIX;

    public static String BUYER_ID_HEADER = "BUYERID";
    public static String APP_TYPE_HEADER = "APPTYPE";
    public static String SDK_VERSION_HEADER = "YINSDKVERSION";
    public static String VERSION_HEADER = "yinversion";
    public static String TOKEN_HEADER = "YINTOKEN";
    public static String CHECK_REMOTE_HEADER = "CHECKREMOTE";
    public static String appName = appVersion;
    /**
     * Left open at the end; buildUserAgent closes it with nullPlaceholder, a closing parenthesis
     * and the network type.
     */
    public static String deviceUserAgent = appName + " (" + android.os.Build.BRAND + ";" + android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE + "; ";
    public static String nullPlaceholder = "null";
    public static String WIFI_TYPE = "WIFI";
    public static String MOBILE_TYPE = "MOBILE";
    public static String userAgentNetwork = MOBILE_TYPE;
    public static boolean isReleaseBuild = false;

    /**
     * Reads BUILD_TYPE from the host's BuildConfig by name; any value other than pushtest or
     * debug, including null, counts as a release build.
     */
    public static void initBuildType(Context context) {
        String buildType = (String) AppInstallUtils.getBuildConfigValue(context, "BUILD_TYPE");
        isReleaseBuild = !"pushtest".equals(buildType) && !"debug".equals(buildType);
    }

    public static String get(String url) {
        return get(url, null);
    }

    /**
     * The path is appended to apiUrl (API_URL when null), and the product query is joined with &
     * when the path already has a query string, else with ?; "goods?id=5" becomes API_URL +
     * "goods?id=5&product=...".
     */
    public static String get(String url, String apiUrl) {
        if (apiUrl == null) {
            apiUrl = API_URL;
        }
        if (url.contains("?")) {
            url = apiUrl + url + "&" + productQuery;
        } else {
            url = apiUrl + url + "?" + productQuery;
        }
        HttpURLConnection httpURLConnection = openConnection(url);
        // If openConnection returned null, these calls throw and are caught, and execute then
        // returns null for the null connection.
        try {
            if (marketName == null) {
                marketName = QuarorixInApplication.getInstance().getAppKey();
            }
            httpURLConnection.setRequestProperty("market", marketName);
            httpURLConnection.setRequestProperty("deviceid", DisplayUtils.getDeviceId());
            httpURLConnection.setRequestMethod("GET");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // No params are passed, so execute does a bare connect and sends no body.
        return execute(httpURLConnection, null);
    }

    /**
     * Timeouts below zero keep the network-based values set in openConnection; caller headers are
     * set first, so a caller header named market, deviceid or Content-Type is overwritten below.
     */
    public static String post(String url, String apiUrl, Map<String, String> params, int connectionTimeout, int readTimeout, Map<String, String> headers) {
        return doRequest(url, connectionTimeout, readTimeout, params, headers, apiUrl);
    }

    public static String post(String url, Map<String, String> params) {
        return doRequest(url, -1, -1, params, null, null);
    }

    public static String post(String url, String apiUrl, Map<String, String> params) {
        return doRequest(url, -1, -1, params, null, apiUrl);
    }

    private static String doRequest(String url, int connectionTimeout, int readTimeout, Map<String, String> params, Map<String, String> headers, String apiUrl) {
        if (apiUrl == null) {
            apiUrl = API_URL;
        }
        if (url.contains("?")) {
            url = apiUrl + url + "&" + productQuery;
        } else {
            url = apiUrl + url + "?" + productQuery;
        }
        HttpURLConnection httpURLConnection = openConnection(url);
        if (httpURLConnection == null) {
            return null;
        }
        // Zero passes through and means no timeout for HttpURLConnection; only negative values
        // keep the defaults.
        if (connectionTimeout >= 0) {
            httpURLConnection.setConnectTimeout(connectionTimeout);
        }
        if (readTimeout >= 0) {
            httpURLConnection.setReadTimeout(readTimeout);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        try {
            if (marketName == null) {
                marketName = QuarorixInApplication.getInstance().getAppKey();
            }
            httpURLConnection.setRequestProperty("market", marketName);
            httpURLConnection.setRequestProperty("deviceid", QuarorixInApplication.getInstance().getAppChannel());
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        } catch (Exception e1) {
            Log.e(LOG_TAG, "error: " + e1);
        }
        // CHECKREMOTE is sent only for logged-in users; its value is the checkRemote param parsed
        // as an int, or 0 when that param is absent or not numeric, and the param itself still
        // goes in the body.
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            int checkRemote = 0;
            try {
                checkRemote = (params != null && params.containsKey("checkRemote")) ? Integer.parseInt(params.get("checkRemote")) : 0;
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            httpURLConnection.setRequestProperty(CHECK_REMOTE_HEADER, String.valueOf(checkRemote));
        }
        return execute(httpURLConnection, params);
    }

    /**
     * Connect timeout is half the network-based read timeout, so 30000 ms gives 15000 ms to
     * connect.
     */
    private static HttpClient createDefaultClient() {
        HttpClient httpClient = new DefaultHttpClient();
        int timeoutMillis = getTimeoutMillis();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutMillis / 2);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutMillis);
        return httpClient;
    }

    /**
     * Picks a read timeout from NetworkType.getCurrentType(): 15000 ms for 0, 30000 for 1, 25000
     * for 2, and 20000 for any other value.
     */
    private static int getTimeoutMillis() {
        int timeoutMillis = 20000;
        switch (NetworkType.getCurrentType()) {
            case 0:
                timeoutMillis = 15000;
                break;
            case 1:
                timeoutMillis = 30000;
                break;
            case 2:
                timeoutMillis = 25000;
                break;
        }
        return timeoutMillis;
    }

    /**
     * The network-based defaults apply only when both values are negative; if just one is given,
     * the other stays at the client's own default.
     */
    private static HttpClient createClient(int connectionTimeout, int readTimeout) {
        HttpClient httpClient;
        if (connectionTimeout < 0 && readTimeout < 0) {
            httpClient = createDefaultClient();
        } else {
            httpClient = new DefaultHttpClient();
            if (connectionTimeout >= 0) {
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectionTimeout);
            }
            if (readTimeout >= 0) {
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), readTimeout);
            }
        }
        return httpClient;
    }


    /**
     * Sends the request and returns the body only for HTTP 200; a null connection, a failed
     * request or any other status returns null, while an exception or OutOfMemoryError during
     * reading returns "", since result is assigned only after the whole body is read.
     */
    private static String execute(HttpURLConnection conn, Map<String, String> params) {
        if (conn == null) {
            return null;
        }
        conn.setRequestProperty("User-Agent", buildUserAgent());
        conn.setRequestProperty(APP_TYPE_HEADER, QuarorixInApplication.getInstance().getBrandType() + "");
        conn.setRequestProperty(VERSION_HEADER, platformTag);
        conn.setRequestProperty(SDK_VERSION_HEADER, sdkVersion);
        conn.setRequestProperty("Accept-Encoding", "gzip");

        // Logged-in users are identified by token, everyone else by buyer id; a request carries
        // one or the other.
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            conn.setRequestProperty(TOKEN_HEADER, VisitorInfo.getUserToken());
        } else {
            conn.setRequestProperty(BUYER_ID_HEADER, VisitorInfo.getUserId());
        }

        addCookies(conn);
        InputStream content = null;
        String result = "";
        try {
            // A failed request yields null, a failed read of the response yields ""
            try {
                byte[] dataBytes = null;
                // A null or empty map means no body and a plain connect, as for GET.
                if (params != null && params.size() > 0) {
                    String postData = encodeParams(params, "utf-8").toString();
                    // Content-Length counts the bytes of this encoding in the platform charset,
                    // not the characters.
                    dataBytes = postData.getBytes();
                }
                if (dataBytes != null) {
                    conn.setRequestProperty("Content-Length", String.valueOf(dataBytes.length));
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(dataBytes);
                } else {
                    conn.connect();
                }
                // Only 200 counts as success; other 2xx codes such as 204 leave content null and
                // the method returns null.
                int statusCode = conn.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    content = conn.getInputStream();
                }
            } catch (Exception e) {
                conn.disconnect();
                Log.e(LOG_TAG, "error = " + e);
                content = null;
            }
            if (content == null) {
                return null;
            }
            // Cookies are stored only after a 200 response, because every other path has already
            // returned.
            saveCookies(conn);
            String ce = conn.getContentEncoding();
            if (ce != null && ce.contains("gzip")) {
                content = new GZIPInputStream(content);
            }
            // InputStreamReader uses the platform default charset, and lines are joined without
            // separators, so the newlines of the body are dropped.
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            Log.v(LOG_TAG, "succeed = " + result.length());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "error = " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "error = " + e);
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This runs on every path, including the early null return above, where the connection
            // was already disconnected in the catch.
            conn.disconnect();
        }
        return result;
    }

    /**
     * Walks the stored cookie strings, split on ';', and sends only the first NTESLOFTSI segment,
     * whose name is matched case-insensitively, as the whole cookie header; "NTESLOFTSI=abc" goes
     * out as NTESLOFTSI=<current millis>abc with Domain and Path attributes appended. Any other
     * cookie is not sent, and exceptions are swallowed.
     */
    private static void addCookies(HttpURLConnection conn) {
        try {
            if (!VisitorInfo.isNull()) {
                List<String> cookies = VisitorInfo.getCookies();
                if (cookies != null && cookies.size() > 0) {
                    StringBuilder cookieStr = new StringBuilder();
                    for (String cookie : cookies) {
                        if (TextUtils.isEmpty(cookie)) {
                            continue;
                        }
                        String[] values = cookie.split(";");
                        for (int i = 0; i < values.length; ++i) {
                            if (TextUtils.isEmpty(values[i])) {
                                continue;
                            }
                            // Sends the session cookie with the current time put in front of its value
                            if (values[i].toUpperCase().startsWith("NTESLOFTSI=")) {
                                cookieStr.append("NTESLOFTSI=");
                                cookieStr.append(System.currentTimeMillis());
                                cookieStr.append(values[i].substring("NTESLOFTSI=".length(), values[i].length()));
                                cookieStr.append("; Domain=.api.shop.example; Path=/");
                            }
                            // cookieStr stays empty until a segment matches, so the header is set
                            // and the method returns on the first match.
                            if (!TextUtils.isEmpty(cookieStr.toString())) {
                                conn.setRequestProperty("cookie", cookieStr.toString());
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the stored list with the Set-Cookie values of this response; a response without
     * Set-Cookie leaves the stored cookies as they were, and nothing is saved while VisitorInfo
     * reports null.
     */
    private static void saveCookies(HttpURLConnection conn) {
        try {
            if (!VisitorInfo.isNull()) {
                Map<String, List<String>> headerFieldMap = conn.getHeaderFields();
                List<String> cookies = headerFieldMap.get("Set-Cookie");
                if (cookies != null) {
                    VisitorInfo.setCookies(cookies);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * For a brand named Shop the result reads "Shop/<appName> (<BRAND>;<MODEL>; Android <release>;
     * null) MOBILE", using deviceUserAgent as built at class load.
     */
    public static String buildUserAgent() {
        StringBuilder builder = new StringBuilder(QuarorixInApplication.getInstance().getBrandName());
        builder.append("/");
        builder.append(deviceUserAgent).append(nullPlaceholder).append(") ").append(userAgentNetwork);
        return builder.toString();
    }

    /**
     * Requests the URL exactly as given, with no API_URL prefix, no product query and no market or
     * deviceid header; execute still adds the identity headers and cookie, and the method stays at
     * HttpURLConnection's default of GET.
     */
    public static String fetch(String url) {
        HttpURLConnection httpURLConnection = openConnection(url);
        return execute(httpURLConnection, null);
    }


    /**
     * Splits at the first ? and then on each &, keeping values URL-encoded; a later duplicate key
     * overwrites an earlier one, a pair without = maps to "", and "a?x=1=2&y" gives {x="1=2",
     * y=""}. A URL ending in a bare ? yields one entry with an empty key.
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<String, String>();
        String[] tmp = url.split(Pattern.quote("?"), 2);
        if (tmp.length == 2) {
            for (String pair : tmp[1].split("&")) {
                String[] query = pair.split("=", 2);
                params.put(query[0], query.length > 1 ? query[1] : "");
            }
        }
        return params;
    }


    /**
     * Returns a connection with input enabled, keep-alive and network-based timeouts, or null when
     * the URL cannot be parsed or opened, so callers check for null or let execute return null.
     */
    private static HttpURLConnection openConnection(String url) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL queryUrl = new URL(url);
            String host = queryUrl.getHost();
            boolean useCustomUrl = false;
            if (useCustomUrl) {
                httpURLConnection = (HttpURLConnection) new URL(queryUrl.getProtocol(), null, queryUrl.getPort(), queryUrl.getFile()).openConnection();
                httpURLConnection.setRequestProperty("Host", host);
            } else {
                httpURLConnection = (HttpURLConnection) queryUrl.openConnection();
            }
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            applyTimeouts(httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("queryUrl:" + httpURLConnection);
        return httpURLConnection;
    }

    /**
     * Connect timeout is half the read timeout, so a 15000 ms read timeout gives 7500 ms to
     * connect.
     */
    private static void applyTimeouts(HttpURLConnection conn) {
        int timeoutMillis = getTimeoutMillis();
        conn.setConnectTimeout(timeoutMillis / 2);
        conn.setReadTimeout(timeoutMillis);
    }

    /**
     * Values are URL-encoded in the given charset but keys are appended unchanged, and the
     * trailing & is removed afterwards; {a="x y"} becomes "a=x+y".
     */
    private static StringBuffer encodeParams(Map<String, String> params, String charset) {
        StringBuffer paramPairs = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramPairs.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), charset)).append("&");
            }
            paramPairs.deleteCharAt(paramPairs.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramPairs;
    }
}
