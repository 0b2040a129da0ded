/*
 * Sends HTTP GET and form-encoded POST requests through OkHttp and returns the response body as a
 * string, or null on any failure. Both get and post run the same sequence: buildUrl, then
 * prepareRequest for the URL and default timeouts, then addHeaders, then execute. Execute adds
 * either a token or a buyer-id header, attaches a cookie, makes the call synchronously, and stores
 * any Set-Cookie values from successful responses in VisitorInfo. Header values pass through
 * encodeHeaderValue so that control or non-ASCII characters are not sent raw.
 */
package com.quarorix.in.net;

import android.text.TextUtils;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.entity.VisitorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the post and get hooks of BaseApiClient with OkHttp, using timeout and identity
 * values taken from that base class and the application singleton.
 */
public class OkHttpRequester extends BaseApiClient {
    private static boolean IS_DEBUG = false;

    /**
     * Shared base client; each request calls newBuilder on it, so per-request timeouts apply only
     * to the derived client and leave this one unchanged.
     */
    private OkHttpClient mClient = new OkHttpClient();

    @Override
    protected String post(String urlStr, String query, int connectTimeout, int readTimeout, Map<String, String> contentKVs, Map<String, String> headers) {
        urlStr = buildUrl(urlStr, query);

        OkHttpClient.Builder builder = mClient.newBuilder();
        Request.Builder requestBuilder = new Request.Builder();

        // Runs before the explicit timeouts below, because it sets defaults that those timeouts
        // must be able to override.
        boolean result = prepareRequest(urlStr, builder, requestBuilder);

        if (!result) {
            return null;
        }

        // Negative values keep the defaults from prepareRequest. For example, if getTimeout is
        // 10000, connect 3000 and read -1 give a 3000 ms connect timeout and a 10000 ms read
        // timeout.
        if (connectTimeout >= 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout >= 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }

        addHeaders(requestBuilder, headers);

        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            // Defaults to 0 when the map is null, the key is absent or the value does not parse,
            // so "abc" yields a header value of 0.
            int checkRemote = 0;
            try {
                if (contentKVs != null && contentKVs.containsKey("checkRemote")) {
                    checkRemote = Integer.parseInt(contentKVs.get("checkRemote"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            requestBuilder.header(HttpUtils.CHECK_REMOTE_HEADER, String.valueOf(checkRemote));
        }

        // Every map entry becomes a form field, the checkRemote key included; an empty or null map
        // still posts an empty form body.
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        if (contentKVs != null) {
            Set<Map.Entry<String, String>> entrys = contentKVs.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                bodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        requestBuilder.post(bodyBuilder.build()).build();

        return execute(builder, requestBuilder);
    }

    private static StringBuffer buildQuery(Map<String, String> contentKVs, String encoding) {
        StringBuffer sb = new StringBuffer();
        try {
            Set<Map.Entry<String, String>> entrys = contentKVs.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encoding)).append("&");
            }
            //去掉最后一个&
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    @Override
    protected String get(String urlStr, String query) {
        urlStr = buildUrl(urlStr, query);

        OkHttpClient.Builder builder = mClient.newBuilder();
        Request.Builder requestBuilder = new Request.Builder();

        boolean result = prepareRequest(urlStr, builder, requestBuilder);

        if (!result) {
            return null;
        }

        addHeaders(requestBuilder, null);

        return execute(builder, requestBuilder);
    }

    /**
     * Blocks the calling thread. It returns the body only for a successful status; a failed status
     * or any thrown exception gives null, and the response is closed in every case.
     */
    private static String execute(OkHttpClient.Builder builder, Request.Builder requestBuilder) {
        // header replaces any earlier value, so for a visitor who is not logged in, this unencoded
        // BUYERID replaces the encoded one set by addHeaders.
        if (QuarorixInApplication.getInstance().isLoggedIn()) {
            requestBuilder.header(HttpUtils.TOKEN_HEADER, VisitorInfo.getUserToken());
        } else {
            requestBuilder.header("BUYERID", VisitorInfo.getUserId());
        }

        // 添加Cookie
        addCookies(requestBuilder);

        OkHttpClient client = builder.build();
        Request request = requestBuilder.build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.isSuccessful()) {

                // 保存Cookies
                saveCookies(response);

                return response.body().string();
            }
        } catch (Exception e) {

        } finally {
            if (response != null) {
                response.close();
            }
        }

        return null;
    }

    /**
     * Returns false only if an exception is thrown, for example when the URL cannot be parsed.
     * Callers then return null without sending anything.
     */
    private static boolean prepareRequest(String urlStr, OkHttpClient.Builder builder, Request.Builder requestBuilder) {
        boolean result = true;
        try {
            URL url = new URL(urlStr);
            final String originalHost = url.getHost();

            String proxyHost = null;
            // Because proxyHost is a local null here, both branches leave url unchanged and no
            // Host header is added.
            if ("https".equals(url.getProtocol())) {
                URL urlWithProxy = url;
                if (!TextUtils.isEmpty(proxyHost)) {
                    urlWithProxy = new URL(url.getProtocol(), proxyHost, url.getPort(),
                            url.getFile());
                }
                url = urlWithProxy;
            } else if (proxyHost != null) {
                URL urlWithProxy = new URL(url.getProtocol(), proxyHost, url.getPort(), url.getFile());

                requestBuilder.header("Host", encodeHeaderValue(originalHost));
                url = urlWithProxy;
            }

            // The connect timeout is half the read timeout, with integer division: 10001 gives a
            // 5000 ms connect timeout and a 10001 ms read timeout.
            int timeout = getTimeout();
            int dnsTimeout = timeout / 2;
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            builder.connectTimeout(dnsTimeout, TimeUnit.MILLISECONDS);

            requestBuilder.url(url);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * These fixed identity headers are set first, so a caller-supplied header with the same name
     * replaces them; caller values are not passed through encodeHeaderValue.
     */
    private static void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        requestBuilder.header("market", encodeHeaderValue(MARKET));
        requestBuilder.header("deviceid", encodeHeaderValue(QuarorixInApplication.getInstance().getAppChannel()));
        requestBuilder.header("User-Agent", encodeHeaderValue(buildUserAgent()));
        requestBuilder.header("BUYERID", encodeHeaderValue(VisitorInfo.getUserId()));
        requestBuilder.header("APPTYPE", encodeHeaderValue("" + QuarorixInApplication.getInstance().getBrandType()));
        requestBuilder.header("yinversion", encodeHeaderValue(CLIENT_VERSION));
        if (headers != null) {
            Set<Map.Entry<String, String>> entrys = headers.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                requestBuilder.header(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sends at most one cookie header. It scans each stored cookie's semicolon-separated segments,
     * and the first segment whose upper-cased form starts with NTESLOFTSI= is rewritten with the
     * current milliseconds placed before its original value, then a fixed Domain and Path are
     * appended. The method returns as soon as that header is set, and any exception is ignored.
     */
    private static void addCookies(Request.Builder requestBuilder) {
        try {
            if (!VisitorInfo.isNull()) {
                List<String> cookies = VisitorInfo.getCookies();
                if (cookies != null && cookies.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (String cookie : cookies) {
                        if (!TextUtils.isEmpty(cookie)) {
                            String[] cookieStrs = cookie.split(";");

                            for (int i = 0; i < cookieStrs.length; i ++) {
                                if (!TextUtils.isEmpty(cookieStrs[i])) {
                                    if (cookieStrs[i].toUpperCase().startsWith("NTESLOFTSI=")) {
                                        sb.append("NTESLOFTSI=");
                                        sb.append(System.currentTimeMillis());
                                        sb.append(cookieStrs[i].substring("NTESLOFTSI=".length(), cookieStrs[i].length()));

                                        sb.append("; Domain=.api.app.example; Path=/");
                                    }

                                    if (!TextUtils.isEmpty(sb.toString())) {
                                        requestBuilder.header("cookie", encodeHeaderValue(sb.toString()));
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
     * Replaces the stored cookies with this response's Set-Cookie list when it is not empty.
     */
    private static void saveCookies(Response response) {
        try {
            // Nothing is stored when VisitorInfo reports null, and exceptions are ignored so
            // saving can never fail the request.
            if (!VisitorInfo.isNull()) {
                List<String> cookies = response.headers("Set-Cookie");
                if (cookies != null && !cookies.isEmpty()) {
                    VisitorInfo.setCookies(cookies);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null value becomes the literal text "null". Otherwise newlines are removed, and if any
     * remaining character is at or below 0x1F or at or above 0x7F, the whole string is URL-encoded
     * once as UTF-8. For example, "café" becomes "caf%C3%A9", while plain ASCII is returned as it
     * is.
     */
    private static String encodeHeaderValue(String value) {
        if (value == null) {
            value = "null";
        } else {
            value = value.replace("\n", "");
            int length = value.length();
            for (int i = 0; i < length; i ++) {
                if (value.charAt(i) <= 0x1F || value.charAt(i) >= 0x7F) {
                    try {
                        value = URLEncoder.encode(value, "utf-8");
                        break;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return value;
    }

}
