package com.yanzhenjie.permission;

/** Stand-in (AndPermission 1.x): the outcome of a permission request. */
public interface PermissionListener {
    void onSucceed(int requestCode);

    void onFailed(int requestCode);
}
