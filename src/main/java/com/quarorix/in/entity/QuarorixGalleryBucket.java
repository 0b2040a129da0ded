/*
 * Holds an album as a Serializable bean of string fields, with no logic.
 */
package com.quarorix.in.entity;

import java.io.Serializable;

/** An album (MediaStore bucket) of the device or of the host's album provider. */
public class QuarorixGalleryBucket implements Serializable {
    /**
     * The UID is fixed, so stored instances stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String bucketId;
    private String bucketName;
    private String bucketThumbId;
    /**
     * A String here, unlike the int orientation of QuarorixGalleryItem.
     */
    private String orientation;

    public String getBucketId() { return bucketId; }
    public void setBucketId(String bucketId) { this.bucketId = bucketId; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getBucketThumbId() { return bucketThumbId; }
    public void setBucketThumbId(String bucketThumbId) { this.bucketThumbId = bucketThumbId; }
    public String getOrientation() { return orientation; }
    public void setOrientation(String orientation) { this.orientation = orientation; }
}
