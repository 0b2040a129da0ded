package com.quarorix.in.sdk;

import com.quarorix.in.entity.QuarorixGalleryBucket;
import com.quarorix.in.entity.QuarorixGalleryItem;

import java.util.ArrayList;

/**
 * The pictures that the picker shows page by page (QuarorixInApplication.setAlbumProvider lets the
 * host give its own; DefaultAlbumProvider shows the device's).
 */
public interface CustomAlbumProvider {
    /** Whether pictures come by album (getBucket); else getItem gets a null album. */
    boolean supportCategory();

    /** Starts again from the first page. */
    void reset();

    /**
     * Where the next page starts. The type is up to the provider (DefaultAlbumProvider uses
     * Integer).
     */
    void setLastIndex(Object lastIndex);

    Object getLastIndex();

    /** The page after lastIndex, null on an error. */
    ArrayList<QuarorixGalleryItem> getItem(Object lastIndex, QuarorixGalleryBucket bucket);

    /**
     * True once the last page has been returned.
     */
    boolean isEnd();

    ArrayList<QuarorixGalleryBucket> getBucket();
}
