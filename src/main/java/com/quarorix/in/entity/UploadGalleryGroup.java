package com.quarorix.in.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pictures that upload as one shown row (a picture with its crops or frames); states as in
 * UploadThread (0 pending, 1 uploading, 2 success, 3 failed, 4 canceled).
 */
public class UploadGalleryGroup {
    private final List<QuarorixGalleryItem> galleryItems;
    private final Map<String, Integer> percents = new HashMap<>();
    private final Set<String> finishedIds = new HashSet<>();
    private int sucNumber;
    private int state;

    public UploadGalleryGroup(List<QuarorixGalleryItem> galleryItems) {
        this.galleryItems = galleryItems;
    }

    public List<QuarorixGalleryItem> getGalleryItems() {
        return galleryItems;
    }

    public QuarorixGalleryItem getDisplayGalleryItem() {
        // Throws on an empty group. The first picture stands for the whole row.
        return galleryItems.get(0);
    }

    /** A picture's percent as UploadThread reports it with its state (a success counts 100). */
    public void updateProgress(String imgId, int progress, int state) {
        percents.put(imgId, state == 2 ? 100 : Math.max(progress, 0));
    }

    /** The mean percent over the group's pictures; finished ones count 100. */
    public int getProgress() {
        int sum = 0;
        for (QuarorixGalleryItem item : galleryItems) {
            Integer percent = percents.get(item.getImgId());
            sum += finishedIds.contains(item.getImgId()) ? 100 : percent == null ? 0 : percent;
        }
        // Example: three pictures at 100, 50 and 0 give 150 / 3 = 50; integer division rounds
        // down. An empty group throws ArithmeticException.
        return sum / galleryItems.size();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * A picture's state as the group's: a finished group keeps its success, and one picture's
     * success leaves the others of its group uploading.
     */
    public void updateState(int newState) {
        if (state != 2) {
            // Example: two pictures with sucNumber 1 — a success leaves the group at 1.
            // incSucNumber has to run before the last success reaches here, or the group stays at
            // 1. Once the group is at 2, only setState changes it.
            state = newState == 2 && !isCompleteUpload() ? 1 : newState;
        }
    }

    public void incSucNumber() {
        sucNumber++;
    }

    public boolean isCompleteUpload() {
        return sucNumber >= galleryItems.size();
    }

    public void addFinishStateItem(String imgId) {
        finishedIds.add(imgId);
    }
}
