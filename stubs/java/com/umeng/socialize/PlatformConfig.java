package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for umeng social's platform keys (com.umeng.socialize, not served by a registry; the
 * share services are not rebuilt): keeps the key and secret set for each platform.
 */
public class PlatformConfig {

    static final Map<String, String[]> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        configs.put("SINA", new String[]{appKey, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }
}
