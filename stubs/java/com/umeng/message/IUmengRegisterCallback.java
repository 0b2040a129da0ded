package com.umeng.message;

/** Stand-in for umeng push's register callback (com.umeng.message, not served by a registry). */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
