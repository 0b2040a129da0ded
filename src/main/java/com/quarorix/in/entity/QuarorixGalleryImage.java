package com.quarorix.in.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One row of the picker's grid: up to three pictures (GalleryImageAdapter groups them). */
public class QuarorixGalleryImage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Nothing here limits a row to three pictures; the adapter that builds the rows has to keep
     * that bound.
     */
    private final List<QuarorixGalleryItem> imsList = new ArrayList<>();

    public List<QuarorixGalleryItem> getImsList() {
        return imsList;
    }

    public void addGalleryItem(QuarorixGalleryItem item) {
        imsList.add(item);
    }
}
