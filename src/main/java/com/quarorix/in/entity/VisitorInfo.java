package com.quarorix.in.entity;

import java.util.List;

/**
 * The shop's visitor: the host's user id and token that the requests send, and the server's
 * cookies that they carry back. One per process; QuarorixInSDK fills it from the config.
 */
public class VisitorInfo {
    private static VisitorInfo instance;

    private String userId;
    private String userToken;
    private List<String> cookies;

    /**
     * Synchronized so two threads asking at the same moment still get one shared instance.
     */
    public static synchronized VisitorInfo getInstance() {
        if (instance == null) {
            instance = new VisitorInfo();
        }
        return instance;
    }

    /**
     * True until any getter or setter first runs, because each of them creates the instance.
     */
    public static boolean isNull() {
        return instance == null;
    }

    public static String getUserId() {
        return getInstance().userId;
    }

    public static void setUserId(String userId) {
        getInstance().userId = userId;
    }

    public static String getUserToken() {
        return getInstance().userToken;
    }

    public static void setUserToken(String userToken) {
        getInstance().userToken = userToken;
    }

    public static List<String> getCookies() {
        return getInstance().cookies;
    }

    public static void setCookies(List<String> cookies) {
        getInstance().cookies = cookies;
    }
}
