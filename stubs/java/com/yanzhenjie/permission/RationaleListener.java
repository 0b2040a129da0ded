package com.yanzhenjie.permission;

/** Stand-in (AndPermission 1.x): shows why a permission is needed. */
public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
