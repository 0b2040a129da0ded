/*
 * Defines the contract between an FP screen and its presenter: the view shows FPModel lists and
 * single models, content items, a bitmap, loading and progress, while the presenter loads a model,
 * selects an item and reacts to changed gallery selections.
 */
package com.quarorix.in.controller;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarorix.in.entity.FPModel;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.FramedPictureContentAdapter;

import java.util.ArrayList;
import java.util.List;

public class FPContract {
    public interface FPState {
    }

    /**
     * Attached views receive FPState values through MultiViewController.
     */
    public interface FPView extends MultiViewController.ViewCallback<FPState> {
        Context getContext();

        void hideLoading();

        void showImage(Bitmap bitmap);

        void showItems(List<FramedPictureContentAdapter.ContentItem> list);

        void showLoading();

        void showModel(FPModel fPModel);

        void showModels(List<FPModel> list);

        void showProgress(int i);
    }

    public static abstract class FPPresenter extends MultiViewController<FPView, FPState> {
        public abstract void loadModel(FPModel fPModel);

        public abstract void onItemsChanged(ArrayList<QuarorixGalleryItem> arrayList);

        public abstract void selectItem(int i);
    }
}
