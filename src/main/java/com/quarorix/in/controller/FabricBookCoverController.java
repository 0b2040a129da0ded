/*
 * Lets the user pick a book cover from the current product's cover list and shows the chosen cover
 * image with its color. When a view attaches, bindView reads the covers from the product config,
 * shows them as color items and selects the one whose id came in the last intent's attrGroupIds
 * extra, or else the first. selectCover shows a cached image at once or loads it through
 * QuarorixInImageLoader, updating selectedIndex only once an image is shown. preloadCovers
 * requests every cover image ahead of any selection.
 */
package com.quarorix.in.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.b.FaPhBookConfig;
import com.quarorix.in.b.ProductConfig;
import com.quarorix.in.controller.CoverContract.CoverCallback;
import com.quarorix.in.entity.PhBookCover;
import com.quarorix.in.net.QuarorixInImageLoader;
import com.quarorix.in.view.ColorPickerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FabricBookCoverController extends MultiViewController<FabricBookCoverController.FabricBookCoverView, CoverCallback> {
    private static final String TAG = "FabricBookCoverC";
    private List<PhBookCover> covers;
    private Intent intent;
    private QuarorixInImageLoader imageLoader;
    private FabricBookCoverView view;
    /**
     * Index of the cover last shown; it stays -1 until an image is displayed, which
     * getCurrentCover relies on.
     */
    private int selectedIndex = -1;

    public interface FabricBookCoverView extends MultiViewController.ViewCallback<CoverCallback> {
        void hideLoading();

        void setSelected(int i);

        void showCover(Bitmap bitmap, int i);

        void showCovers(List<ColorPickerAdapter.ColorItem> list);

        void showError(String str);

        void showProgress(int i);

        void showLoading();
    }

    /**
     * Every attached view gets a fresh empty CoverCallback as its state.
     */
    @Override
    protected CoverCallback buildState(FabricBookCoverView view) {
        return new CoverCallback() {
        };
    }

    @Override
    protected void onViewAttached(FabricBookCoverView view) {
        bindView(view);
    }

    @Override
    protected void onViewDetached(FabricBookCoverView view) {
        unbindView(view);
    }

    /**
     * Only drops the reference; image loads already started check isDetached before touching the
     * view.
     */
    protected void unbindView(FabricBookCoverView view) {
        this.view = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.imageLoader = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
    }

    /**
     * Kept for bindView, which reads attrGroupIds from it to preselect a cover.
     */
    @Override
    public boolean onNewIntent(Intent intent) {
        this.intent = intent;
        return super.onNewIntent(intent);
    }

    /**
     * Setup runs only when the view's isActive returns false. attrGroupIds defaults to -1, so with
     * no intent, no extra or no matching id the first cover is chosen; e.g. cover ids 5, 9, 12
     * with attrGroupIds 9 select index 1.
     */
    protected void bindView(FabricBookCoverView view) {
        int selIndex = 0;
        this.view = view;
        if (!view.isActive()) {
            ProductConfig pcfg = QuarorixInApplication.getInstance().getCurrentProduct();
            if (pcfg != null && pcfg instanceof FaPhBookConfig) {
                // covers keeps its previous value when the product is not a FaPhBookConfig.
                covers = ((FaPhBookConfig) pcfg).getCovers();
            }
            if (covers != null) {
                List<ColorPickerAdapter.ColorItem> items = new ArrayList<>();
                items.addAll(covers);
                view.showCovers(items);
                if (intent != null) {
                    long attrId = intent.getLongExtra("attrGroupIds", -1);
                    int count = covers.size();
                    int i = 0;
                    while (i < count) {
                        if (((PhBookCover) covers.get(i)).getId() == attrId) {
                            selIndex = i;
                            break;
                        }
                        i++;
                    }
                }
            }
            // Reports the chosen index even while its image is still loading.
            selectCover(selIndex);
            view.showProgress(selIndex);
        }
    }

    private boolean isDetached() {
        return this.view == null;
    }

    public PhBookCover getCurrentCover() {
        if (this.covers != null) {
            return (PhBookCover) this.covers.get(this.selectedIndex);
        }
        return null;
    }

    public List<PhBookCover> getCovers() {
        return this.covers;
    }

    /**
     * Returns true only when the image was cached and shown at once; the asynchronous path, a
     * repeat of the current index, an out-of-range index and a detached controller all return
     * false. An out-of-range index re-sends the current selectedIndex through showProgress.
     */
    public boolean selectCover(final int index) {
        final int i = index;
        if (isDetached()) {
            return false;
        }
        if (this.covers != null && this.covers.size() > i && i >= 0) {
            if (this.selectedIndex == i) {
                return false;
            }
            final PhBookCover cover = (PhBookCover) this.covers.get(i);
            // A null cached bitmap sends the selection down the asynchronous load path.
            Bitmap bmp = this.imageLoader.getBitmapCached(cover.getCover(), 0, 0, false, true);
            if (bmp != null) {
                this.view.showCover(bmp, cover.getColor());
                this.selectedIndex = i;
                this.view.showProgress(this.selectedIndex);
                return true;
            }
            this.view.showLoading();
            this.imageLoader.loadImage(cover.getCover(), new QuarorixInImageLoader.ImageListener() {
                // Returning false never asks the loader to stop, so callbacks guard with
                // isDetached instead.
                @Override
                public boolean isStopped() {
                    return false;
                }

                @Override
                public void onLoaded(Object imageObj, String imageUrl) {
                    Log.v(FabricBookCoverController.TAG, "onGetImage " + imageUrl);
                    if (!FabricBookCoverController.this.isDetached()) {
                        FabricBookCoverController.this.view.showCover((Bitmap) imageObj, cover.getColor());
                        FabricBookCoverController.this.view.hideLoading();
                        // A failed load never reaches this line, so the previously shown cover
                        // stays selected.
                        FabricBookCoverController.this.selectedIndex = i;
                        FabricBookCoverController.this.view.showProgress(FabricBookCoverController.this.selectedIndex);
                    }
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    Log.e(FabricBookCoverController.TAG, "onGetImageError " + errMessage);
                    if (!FabricBookCoverController.this.isDetached()) {
                        FabricBookCoverController.this.view.hideLoading();
                        // The view is told index i even though selectedIndex keeps the previous
                        // cover.
                        FabricBookCoverController.this.view.setSelected(i);
                        FabricBookCoverController.this.view.showError("选择失败");
                    }
                }
            }, 0, 0);
            return false;
        }
        this.view.showProgress(this.selectedIndex);
        return false;
    }

    /**
     * Requests every cover image of the current product through the shared loader, with callbacks
     * that only log; nothing happens unless the product is a FaPhBookConfig with a cover list.
     */
    public static void preloadCovers() {
        QuarorixInImageLoader imageLoader = QuarorixInImageLoader.getInstance(QuarorixInApplication.getInstance().getApplication());
        ProductConfig pcfg = QuarorixInApplication.getInstance().getCurrentProduct();
        if (pcfg != null && (pcfg instanceof FaPhBookConfig)) {
            List<PhBookCover> covers = ((FaPhBookConfig) pcfg).getCovers();
            if (covers != null) {
                for (PhBookCover cover : covers) {
                    imageLoader.loadImage(cover.getCover(), new QuarorixInImageLoader.ImageListener() {
                        @Override
                        public boolean isStopped() {
                            return false;
                        }

                        @Override
                        public void onLoaded(Object imageObj, String imageUrl) {
                            Log.v(FabricBookCoverController.TAG, "onGetImage " + imageUrl);
                        }

                        @Override
                        public void onError(int errCode, String errMessage) {
                            Log.e(FabricBookCoverController.TAG, "onGetImageError " + errMessage);
                        }
                    }, 0, 0);
                }
            }
        }
    }
}
