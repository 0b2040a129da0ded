package com.evvotec.zeroandroid.http;

/**
 * The one setting of the backends' base URLs. When the system property {@code app.server} holds an
 * origin (such as {@code http://127.0.0.1:8123}), each URL of the code's own backends (hosts under
 * {@code .example}, and the WeChat sign-in API, which is not rebuilt) goes to that origin, with its
 * host kept as the first path segment; otherwise the code's URLs stand as they are.
 */
public final class HostSetting {
    public static final String PROPERTY = "app.server";
    private static final String WEIXIN_API = "api.weixin.qq.com";

    private HostSetting() {
    }

    public static String rebase(String url) {
        // Read on every call, so setting the property at runtime takes effect for later URLs.
        String server = System.getProperty(PROPERTY);
        // Without "://", indexOf gives -1, so start is 2, and the check below returns the URL
        // unchanged.
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        String host = url.substring(start, end < 0 ? url.length() : end);
        if (server == null || server.isEmpty() || start < 3 || !(host.endsWith(".example") || host.equals(WEIXIN_API))) {
            return url;
        }
        return server + "/" + host + (end < 0 ? "" : url.substring(end));
    }
}
