package com.evvotec.zeroandroid.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.evvotec.zeroandroid.R;
import com.evvotec.zeroandroid.activitys.main.JinXuanActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Share of the chosen cards (JinXuanActivity): a dialog of the targets, in the order of
 * R.array.share_targets (0 save to the gallery, 1 WeChat friend, 2 WeChat moments, 3 Weibo), and
 * the share of a saved picture to the app of one of those platforms, by the same number.
 */
public class ShareHelper {
    /**
     * Index i matches entry i of share_targets. Entry 0 saves to the gallery and has no platform,
     * so shareImage takes 1 to 3.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA};

    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void showShareDialog(FragmentManager manager) {
        // Shown under the tag "share".
        new ShareDialog().show(manager, "share");
    }

    /** Hands the picture to the platform's app; a toast tells when that app is missing. */
    public void shareImage(String path, int platform) {
        // A platform outside 0 to 3 is out of the array's range.
        new ShareAction(activity).setPlatform(PLATFORMS[platform]).withMedia(new UMImage(activity, new File(path)))
                .setCallback(new UMShareListener() {
                    // Success and cancel stay silent; only an error shows a toast.
                    @Override
                    public void onResult(SHARE_MEDIA media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable t) {
                        ToastUtils.showToast(activity, activity.getString(R.string.s_share_failed));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                    }
                }).share();
    }

    /** The targets' dialog; the chosen one runs on the chosen cards' screen. */
    public static class ShareDialog extends DialogFragment {
        /**
         * A public static class with the default constructor lets the system recreate the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity()).setItems(R.array.share_targets, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog must be shown from JinXuanActivity, since this cast fails for any
                    // other screen.
                    JinXuanActivity screen = (JinXuanActivity) getActivity();
                    if (which == 0) {
                        screen.saveImage(true);
                    } else if (which == 3) {
                        screen.shareToWeibo();
                    } else {
                        // Targets 1 and 2 become 0 and 1.
                        screen.shareToWeixin(which - 1);
                    }
                }
            }).create();
        }
    }
}
