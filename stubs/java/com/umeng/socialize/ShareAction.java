/*
 * Shares through an ACTION_SEND intent to the platform's app rather than through each platform's
 * SDK, as umeng does.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the umeng share SDK (not served): hands a share to the platform's own app with an
 * ACTION_SEND intent and reports to the listener whether that app took it (onResult) or is not
 * installed (onError).
 */
public class ShareAction {
    private final Activity activity;
    private String targetUrl;
    private String title;
    private String text;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(platform.getAppPackage());
        String body = TextUtils.isEmpty(text) ? "" : text;
        if (!TextUtils.isEmpty(targetUrl)) {
            body = body + " " + targetUrl;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (media != null) {
            intent.putExtra(Intent.EXTRA_STREAM, media.asUri());
            intent.setType("image/*");
        } else {
            intent.setType("text/plain");
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (callback != null) {
                callback.onError(platform, new IllegalStateException(platform + " is not installed"));
            }
            return;
        }
        activity.startActivity(intent);
        // onResult fires as soon as the app is started, not when the share completes as in umeng,
        // and onCancel is never called.
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
