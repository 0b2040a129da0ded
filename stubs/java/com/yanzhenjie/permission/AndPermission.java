package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for AndPermission 1.x (com.yanzhenjie:permission, not served in its 1.x form): asks the
 * host for runtime permissions through ActivityCompat and reports the host's answer. Only the
 * members that the app calls.
 */
public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** Hands a permission result on to the listener: success only when every permission is granted. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onFailed(requestCode);
                return;
            }
        }
        if (grantResults.length > 0) {
            listener.onSucceed(requestCode);
        } else {
            listener.onFailed(requestCode);
        }
    }

    /** One permission request, built fluently and started with send(). */
    public static class Request implements Rationale {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            this.rationaleListener = listener;
            return this;
        }

        /**
         * Answers at once when the host has granted everything; otherwise shows the rationale
         * first where the host asks for one, then asks the host.
         */
        public void send() {
            int[] results = new int[permissions.length];
            boolean granted = true;
            boolean rationaleWanted = false;
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                granted &= results[i] == PackageManager.PERMISSION_GRANTED;
                rationaleWanted |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
            if (granted) {
                activity.onRequestPermissionsResult(requestCode, permissions, results);
            } else if (rationaleWanted && rationaleListener != null) {
                rationaleListener.showRequestPermissionRationale(requestCode, this);
            } else {
                resume();
            }
        }

        @Override
        public void resume() {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        @Override
        public void cancel() {
            int[] results = new int[permissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }
}
