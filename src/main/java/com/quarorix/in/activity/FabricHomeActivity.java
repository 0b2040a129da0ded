/*
 * Before opening the selection screen for a fabric photo book, makes sure the image of the first
 * configured cover is in the image loader's cache. A cached image starts the parent's selection
 * flow at once. Otherwise a progress dialog shows while the image loads; success starts the flow
 * and failure shows a network error toast. Without a fabric product config, or with no covers,
 * nothing is started.
 */
package com.quarorix.in.activity;

import android.util.Log;

import com.quarorix.in.widget.ProgressDialog;
import com.quarorix.in.entity.PhBookCover;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.b.FaPhBookConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.util2.ActivityUtils;

import java.util.List;

public class FabricHomeActivity extends HomeProductActivity {
    private QuarorixInImageLoader imageLoader;
    private ProgressDialog loadingDialog;

    @Override
    protected void launchSelectActivity() {
        ProductConfig config = QuarorixInApplication.getInstance().getCurrentProduct();
        if (config != null && config instanceof FaPhBookConfig) {
            FaPhBookConfig phBookConfig = (FaPhBookConfig) config;
            imageLoader = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
            List<PhBookCover> covers = phBookConfig.getCovers();
            if (covers != null && !covers.isEmpty()) {
                PhBookCover cover = covers.get(0);
                final String coverUrl = cover.getCover();
                if (imageLoader.getBitmapCached(coverUrl, 0, 0, false, true) != null) {
                    isCustomizable();
                } else {
                    loadingDialog = new ProgressDialog(this,null);
                    loadingDialog.show();
                    imageLoader.loadImage(coverUrl, new QuarorixInImageLoader.ImageListener() {
                        @Override
                        public void onLoaded(Object bmp, String url) {
                            Log.v("HomeProductActivity", "onGetImage " + url);
                            // Results that arrive after the activity began finishing neither
                            // dismiss the dialog nor start anything.
                            if(!isFinishing()) {
                                loadingDialog.dismiss();
                                isCustomizable();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String url) {
                            Log.e("HomeProductActivity", "onGetImageError " + url);
                            if (!isFinishing()) {
                                loadingDialog.dismiss();
                                ActivityUtils.showToastWithIcon(FabricHomeActivity.this, "网络错误", false);
                            }
                        }

                        @Override
                        public boolean isStopped() {
                            // The load is never stopped from this side.
                            return false;
                        }
                    }, 0, 0);
                }
            }
        }
    }

    /**
     * Calls the parent's launchSelectActivity, because calling launchSelectActivity here would run
     * this override and its cache check again.
     */
    private void isCustomizable(){
        super.launchSelectActivity();
    }

}
