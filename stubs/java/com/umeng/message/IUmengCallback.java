package com.umeng.message;

/** Stand-in for umeng push's enable/disable callback (com.umeng.message, not served by a registry). */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
