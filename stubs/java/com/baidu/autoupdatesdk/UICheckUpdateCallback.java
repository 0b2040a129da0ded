package com.baidu.autoupdatesdk;

/** Stand-in for Baidu auto-update's callback (com.baidu.autoupdatesdk, not served by a registry). */
public interface UICheckUpdateCallback {
    void onCheckComplete();
}
