/*
 * Sends form-encoded POST and plain GET requests over HttpURLConnection and returns the response
 * body as a string. Each request goes through openConnection, which applies network-based default
 * timeouts, then through readResponse. readResponse adds the identity, token and cookie headers,
 * writes any body, and reads a 200 response, unwrapping gzip when the server reports it. Cookies
 * are shared through VisitorInfo: setCookieHeader sends one rewritten cookie before the request,
 * and saveCookies stores the Set-Cookie list after a 200 reply. parseQueryParams and encodeParams
 * convert between maps and query strings.
 */
package com.quarorix.in.net;

import android.text.TextUtils;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.VisitorInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class HttpApiClient extends BaseApiClient {
    private static String TAG;
    private static boolean initialized;

    static {
        TAG = HttpApiClient.class.toString();
    }

    /**
     * url and commandPart are combined by buildUrl, so the product pair is always added. params
     * become the encoded body inside readResponse.
     */
    @Override
    protected String post(String url, String commandPart, int connectTimeout, int readTimeout, final Map<String, String> params, Map<String, String> extraHeaders) {
        HttpURLConnection connection = openConnection(buildUrl(url, commandPart));
        if (connection == null) {
            return null;
        }
        // Negative values keep the defaults that openConnection already set. Zero is passed
        // through, and HttpURLConnection treats zero as no limit.
        if (connectTimeout >= 0) {
            connection.setConnectTimeout(connectTimeout);
        }
        if (readTimeout >= 0) {
            connection.setReadTimeout(readTimeout);
        }
        // Extra headers go on first, so the common headers set below override any extra header of
        // the same name.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // setRequestMethod can throw ProtocolException. Any failure here is only printed, and the
        // request still proceeds.
        try {
            setCommonHeaders(connection);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only logged-in requests carry the check-remote header. Its value is parsed from params:
        // "1" sends "1", while a missing or non-numeric value sends "0".
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            int checkRemote = 0;
            try {
                if (params != null && params.containsKey("checkRemote")) {
                    checkRemote = Integer.parseInt(params.get("checkRemote"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            connection.setRequestProperty(HttpUtils.CHECK_REMOTE_HEADER, String.valueOf(checkRemote));
        }
        // The params map is handed on so readResponse can encode it as the body and read
        // checkRemote again.
        return HttpApiClient.readResponse(connection, params);
    }

    /**
     * No params are passed on, so readResponse sends no body and opens the request with connect().
     */
    @Override
    protected String get(String url, String commandPart) {
        HttpURLConnection connection = HttpApiClient.openConnection(BaseApiClient.buildUrl(url, commandPart));
        if (connection == null) {
            return null;
        }
        try {
            setCommonHeaders(connection);
            connection.setRequestMethod("GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpApiClient.readResponse(connection, null);
    }

    /**
     * Sets the market key and the app channel, sent under the "deviceid" name.
     */
    private void setCommonHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("market", MARKET);
        connection.setRequestProperty("deviceid", QuarorixInApplication.getInstance().getAppChannel());
    }

    // Returns null when no response body could be obtained, "" when reading it failed.
    private static String readResponse(HttpURLConnection connection, Map<String, String> params) {
        // fetch passes openConnection's result straight in, so a null connection is possible here.
        if (connection == null) {
            return null;
        }
        String result = "";
        InputStream responseIs = null;
        // Every request property is set before connect() or getOutputStream(), because
        // HttpURLConnection rejects header changes once connected.
        connection.setRequestProperty("User-Agent", BaseApiClient.buildUserAgent());
        connection.setRequestProperty(BaseApiClient.HEADER_BUYER_ID, VisitorInfo.getUserId());
        connection.setRequestProperty(BaseApiClient.HEADER_APP_TYPE, "" + QuarorixInApplication.getInstance().getBrandType());
        connection.setRequestProperty(BaseApiClient.HEADER_YIN_VERSION, BaseApiClient.CLIENT_VERSION);
        // gzip is requested explicitly here, so the body is unwrapped below when the server marks
        // it as gzip.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            connection.setRequestProperty(HttpUtils.TOKEN_HEADER, VisitorInfo.getUserToken());
        } else {
            connection.setRequestProperty(BaseApiClient.HEADER_BUYER_ID, VisitorInfo.getUserId());
        }
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            connection.setRequestProperty(HttpUtils.TOKEN_HEADER, VisitorInfo.getUserToken());
            int checkRemote = 0;
            if (params != null && params.containsKey("checkRemote")) {
                try {
                    checkRemote = Integer.parseInt(params.get("checkRemote"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            connection.setRequestProperty(HttpUtils.CHECK_REMOTE_HEADER, String.valueOf(checkRemote));
        } else {
            connection.setRequestProperty(BaseApiClient.HEADER_BUYER_ID, VisitorInfo.getUserId());
        }
        // Must run before the body is written, because the cookie header cannot be added once the
        // connection has started.
        setCookieHeader(connection);
        try {
            byte[] data = null;
            // A null or empty map gives no body, and the request is then opened with connect().
            if (params != null && params.size()>0) {
                data = encodeParams(params, "utf-8").toString().getBytes();
            }
            if (data != null) {
                // The length is the size of the encoded bytes, e.g. 7 for "a=1&b=2".
                connection.setRequestProperty("Content-Length", String.valueOf(data.length));
                connection.setDoOutput(true);
                connection.getOutputStream().write(data);
            } else {
                connection.connect();
            }
            // Only a 200 reply is read. Any other status leaves responseIs null, so the method
            // disconnects and returns null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                responseIs = connection.getInputStream();
            }
        } catch (Exception e) {
            // After a send failure responseIs stays null, so execution falls through to the null
            // return at the end.
            connection.disconnect();
            Log.e(TAG, "error = " + e);
        } catch (OutOfMemoryError e) {
            // When memory runs out while sending, the method returns "" rather than null.
            Log.e(TAG, "error = " + e);
            connection.disconnect();
            return result;
        }
        if (responseIs != null) {
            BufferedReader reader;
            StringBuffer sb;
            String line;
            InputStream resultInputStream = responseIs;
            try {
                // Cookies are stored only for 200 replies, before the body is read.
                saveCookies(connection);

                String contentEncoding = connection.getContentEncoding();
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    resultInputStream = new GZIPInputStream(responseIs);
                } else {
                    resultInputStream = responseIs;
                }
                // readLine strips the line terminators and none are added back, so a body of
                // "a\nb" comes back as "ab".
                reader = new BufferedReader(new InputStreamReader(resultInputStream));
                sb = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                Log.v(TAG, "succeed = " + result.length());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "error = " + e);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "error = " + e);
            } finally {
                // The stream is closed and the connection released whether reading succeeded or
                // not. A read failure returns whatever text was read before it, which is "" if the
                // failure happened before the final assignment.
                try {
                    resultInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
            return result;
        }
        connection.disconnect();
        return null;
    }

    /**
     * Sends at most one cookie. In each stored cookie it scans the ";"-separated parts for one
     * whose name matches the prefix below, ignoring case. That part is rewritten with the current
     * time in milliseconds inserted after the "=", plus a fixed domain and path; e.g.
     * "<prefix>abc" becomes "<prefix><millis>abc; Domain=…; Path=/". The method returns at the
     * first match, so later matching parts are never used. Any exception leaves the request
     * without a cookie header.
     */
    private static void setCookieHeader(HttpURLConnection connection) {
        try {
            if (!VisitorInfo.isNull()) {
                List<String> cookies = VisitorInfo.getCookies();
                if (cookies != null && cookies.size() > 0) {
                    StringBuilder cookiesHeader = new StringBuilder();
                    Iterator<String> iterator = cookies.iterator();
                    while (iterator.hasNext()) {
                        String cookiesForPart2;
                        String cookie = iterator.next();
                        if (!TextUtils.isEmpty(cookie)) {
                            final String[] split = cookie.split(";");
                            for (int i = 0; i < split.length; i++) {
                                final String part = split[i];
                                if (!TextUtils.isEmpty(part)) {
                                    if (part.toUpperCase().startsWith("NTESLOFTSI=")) {
                                        cookiesHeader.append("NTESLOFTSI=");
                                        cookiesHeader.append(System.currentTimeMillis());
                                        cookiesHeader.append(part.substring("NTESLOFTSI=".length(),
                                                part.length()));
                                        cookiesHeader.append("; Domain=.api.service.example; Path=/");
                                    }

                                    cookiesForPart2 = cookiesHeader.toString();
                                    if (!TextUtils.isEmpty(cookiesForPart2)) {
                                        connection.setRequestProperty("cookie", cookiesHeader.toString());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the cookies stored in VisitorInfo with the reply's full Set-Cookie list. Nothing is
     * stored when VisitorInfo.isNull() is true or the header is absent, and errors are ignored.
     */
    private static void saveCookies(HttpURLConnection connection) {
        try {
            if (!VisitorInfo.isNull()) {
                List<String> setCookies = connection.getHeaderFields().get("Set-Cookie");
                if (setCookies != null) {
                    VisitorInfo.setCookies(setCookies);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null if the URL is malformed or opening fails, and callers check for that. Timeouts
     * come from setTimeouts, and post may override them afterwards.
     */
    private static HttpURLConnection openConnection(String url) {
        HttpURLConnection connection = null;
        boolean switchToIpRequest = false;
        try {
            URL queryUrl = new URL(url);
            String host = queryUrl.getHost();
            if (switchToIpRequest) {
                String path = queryUrl.getFile();
                URL ipQueryUrl = new URL(queryUrl.getProtocol(), null, queryUrl.getPort(), path);
                connection = (HttpURLConnection) ipQueryUrl.openConnection();
                connection.setRequestProperty("Host", host);
            } else {
                connection = (HttpURLConnection) queryUrl.openConnection();
            }
            connection.setDoInput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            HttpApiClient.setTimeouts(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("queryUrl:" + connection);
        return connection;
    }

    /**
     * For example, a getTimeout result of 30000 gives a connect timeout of 15000 and a read
     * timeout of 30000.
     */
    private static void setTimeouts(HttpURLConnection connection) {
        int timeout = getTimeout();
        connection.setConnectTimeout(timeout / 2);
        connection.setReadTimeout(timeout);
    }

    /**
     * url is used as given: buildUrl is not applied, so no product pair is added and the market
     * and deviceid headers are not set. The request is a plain GET with no body.
     */
    public static String fetch(String url) {
        return HttpApiClient.readResponse(HttpApiClient.openConnection(url), null);
    }

    /**
     * Only the text after the first "?" is parsed, and input without "?" yields an empty map.
     * Values are not URL-decoded, and a repeated key keeps its last value. For example,
     * "p?x=1&y&z=2=3" gives x="1", y="" and z="2=3".
     */
    public static Map<String, String> parseQueryParams(String params) {
        Map<String, String> paramMap = new HashMap<String, String>();
        String[] queryArr = params.split(Pattern.quote("?"), 2);
        if (queryArr.length == 2) {
            params = queryArr[1];
            String[] valuePairs = params.split("&");
            for (String pair : valuePairs) {
                String[] kv = pair.split("=", 2);
                paramMap.put(kv[0], kv.length > 1 ? kv[1] : "");
            }

        }
        return paramMap;
    }

    private static StringBuffer encodeParams(Map<String, String> params, String encodingChar) {
        StringBuffer sb = new StringBuffer();
        try {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> paramItem = iter.next();
                // Only values are URL-encoded; keys are appended unchanged. For example, {a: "x
                // y"} gives "a=x+y".
                sb.append(paramItem.getKey()).append("=").append(java.net.URLEncoder.encode(paramItem.getValue(), encodingChar))
                        .append("&");
            }
            // Drops the trailing "&". If an exception occurs, it is printed and the partial buffer
            // is returned.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }
}
