package com.quarorix.in.view.adapter;

import com.quarorix.in.activity.FaPhBookCoverActivity;
import com.quarorix.in.activity.PhBookListActivity;
import com.quarorix.in.entity.PhBookCover;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.view.recycler.PhotoBookAdapter;

import java.util.ArrayList;

/**
 * Pages of a fabric photo book: its cover is edited on the fabric cover screen and shows the
 * chosen fabric cover.
 */
public class FaPhBookAdapter extends PhotoBookAdapter {
    private PhBookCover selectedCover;

    public FaPhBookAdapter(PhBookListActivity activity, ArrayList<QuarorixGalleryItem> items) {
        super(activity, items);
    }

    public void setSelectedCover(PhBookCover selectedCover) {
        this.selectedCover = selectedCover;
        // The cover is always the row at position 0.
        notifyItemChanged(0);
    }

    @Override
    protected String getCoverUrl() {
        // Uses the base cover when no fabric cover is chosen or the chosen one has no crop.
        return selectedCover != null && selectedCover.getCropCover() != null ? selectedCover.getCropCover() : super.getCoverUrl();
    }

    @Override
    protected Class<?> getCoverActivity() {
        return FaPhBookCoverActivity.class;
    }
}
