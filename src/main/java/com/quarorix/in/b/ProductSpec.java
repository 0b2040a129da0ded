package com.quarorix.in.b;

import android.content.Context;

import com.quarorix.in.entity.QuarorixGalleryItem;

/** What every product of the shop tells its screens: the texts of its picker, its pick screen and its checks. */
public interface ProductSpec {
    /**
     * checkCount is passed in so the hint can depend on how many items are checked.
     */
    String getPickHint(int checkCount);

    String getReplaceLabel();

    String getRequiredText();

    String getSelectedText();

    String getTitle();

    String getSubtitle();

    /**
     * This decides whether a gallery item may be picked for this product.
     */
    boolean isAcceptable(QuarorixGalleryItem item);

    void initialize(Context context);

    boolean isCropEnabled();

    /** The first screen of the product's own flow, which the detail's start button opens. */
    Class<?> getPickActivity();
}
