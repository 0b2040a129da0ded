package com.quarorix.in.util;

import android.os.Environment;

/** Ids of the device's camera album (MediaStore's bucket id is the hash of the lower-cased path). */
public class GalleryConstants {
    /**
     * Computed once at class load from the storage root, so the value can differ between devices.
     */
    public static final int CAMERA_BUCKET_ID = (Environment.getExternalStorageDirectory().toString()
            + "/DCIM/Camera").toLowerCase().hashCode();

    /** The album that the picker shows first. */
    public static final String PINNED_BUCKET_ID = String.valueOf(CAMERA_BUCKET_ID);
}
