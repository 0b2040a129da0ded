/*
 * Serves one album's pictures in pages of PAGE_SIZE. Each page is sliced from the full
 * newest-first list in the shared selection store, starting at the index where the previous page
 * ended. lastIndex and end carry the paging between calls, and reset clears them.
 */
package com.quarorix.in.sdk;

import com.quarorix.in.activity.QuarorixInApplication;
import com.quarorix.in.controller.AlbumController;
import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryItem;
import com.quarorix.in.store.GallerySelectionStore;

import java.util.ArrayList;
import java.util.List;

/** The device's pictures through MediaStore, by album, newest first, a page at a time. */
public class DefaultAlbumProvider implements CustomAlbumProvider {
    private static final int PAGE_SIZE = 60;

    private Integer lastIndex;
    private boolean end;

    @Override
    public boolean supportCategory() {
        return true;
    }

    @Override
    public void reset() {
        lastIndex = null;
        end = false;
    }

    @Override
    public void setLastIndex(Object lastIndex) {
        // Anything but an Integer or null throws ClassCastException here.
        this.lastIndex = (Integer) lastIndex;
    }

    @Override
    public Object getLastIndex() {
        return lastIndex;
    }

    @Override
    public ArrayList<QuarorixGalleryItem> getItem(Object lastIndex, QuarorixGalleryBucket bucket) {
        ArrayList<QuarorixGalleryItem> page = new ArrayList<>();
        if (bucket == null) {
            end = true;
            return page;
        }
        // The whole album is loaded on every call and then sliced.
        List<QuarorixGalleryItem> all = store().loadItems(bucket, AlbumController.Config.ORDER_DESC);
        // Counting starts from the argument, not the field. With 130 pictures, the calls give 0 to
        // 60, 60 to 120 and 120 to 130, and the last call sets end.
        int from = lastIndex == null ? 0 : (Integer) lastIndex;
        int to = Math.min(all.size(), from + PAGE_SIZE);
        // A start at or past the end gives an empty page and sets end.
        if (from < to) {
            page.addAll(all.subList(from, to));
        }
        this.lastIndex = to;
        end = to >= all.size();
        return page;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    @Override
    public ArrayList<QuarorixGalleryBucket> getBucket() {
        return new ArrayList<>(store().loadBuckets());
    }

    private GallerySelectionStore store() {
        return QuarorixInApplication.getInstance().getController().getAlbumController().getSelection();
    }
}
