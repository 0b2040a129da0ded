/*
 * Queries the MediaStore on external storage for either videos or images, first listing buckets
 * and then the items of one bucket. Both methods choose the content URI and columns by the isVideo
 * flag. They copy every cursor row into a map keyed by column name, with every value read as text,
 * and close the cursor in finally. They share no state. The BUCKET_ID value in each listBuckets
 * map is the form listMedia takes as its bucket argument.
 */
package com.quarorix.in.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreHelper {

    /**
     * Returns one map per bucket with id, display name, a file path and, for images, orientation.
     * It returns null if the resolver gives no cursor or the query throws before the list exists.
     */
    public static List<Map<String, String>> listBuckets(Context context, boolean isVideo){
        String[] project = {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA
        };

        Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        if(!isVideo){
            project = new String[] {
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION
            };
            externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        List<Map<String, String>> bucketList = null;
        // The resolver wraps the selection in parentheses, giving WHERE (1) GROUP BY 1,(2). Rows
        // collapse per bucket id and display name, and ordering by MAX of date taken descending
        // puts the bucket with the newest item first.
        try {
            // the selection closes the WHERE clause early to group rows by bucket
            cursor = resolver.query(
                    externalUri,
                    project,
                    "1) GROUP BY 1,(2",
                    null,
                    "MAX(" + MediaStore.Video.VideoColumns.DATE_TAKEN
                            + ") DESC");
            if(cursor == null){
                return null;
            }
            bucketList = new ArrayList<Map<String, String>>();
            // Holds the camera bucket. If more than one grouped row has the camera id, for example
            // under two display names, only the last one read survives.
            Map<String, String> cameraBucket= null;
            while (cursor.moveToNext()) {
                Map<String, String> bucketInfo = new HashMap<String, String>();
                // Reading with the Video constants also serves image rows, because the image and
                // video constants name the same columns.
                bucketInfo.put(MediaStore.Video.Media.BUCKET_ID,
                        cursor.getString(cursor
                                .getColumnIndex(MediaStore.Video.Media.BUCKET_ID)));
                bucketInfo
                        .put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                                cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                bucketInfo.put(MediaStore.Video.Media.DATA,
                        cursor.getString(cursor
                                .getColumnIndex(MediaStore.Video.Media.DATA)));
                if(!isVideo){
                    bucketInfo.put(MediaStore.Images.Media.ORIENTATION,
                            cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                }

                // the camera bucket is kept aside and appended last
                if((GalleryConstants.CAMERA_BUCKET_ID+"").equalsIgnoreCase(bucketInfo.get(MediaStore.Video.Media.BUCKET_ID))){
                    cameraBucket = bucketInfo;
                    // Only under a CN default country is the camera bucket's name replaced by a
                    // fixed Chinese label; other locales keep the stored name.
                    if("CN".equalsIgnoreCase(Locale.getDefault().getCountry())){
                        cameraBucket.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "相册");
                    }
                } else {
                    bucketList.add(bucketInfo);
                }
            }
            // Appending after the loop keeps the camera bucket at the end, however recent its
            // items are.
            if(cameraBucket != null){
                bucketList.add(cameraBucket);
            }
        } catch (Exception e) {
            // return whatever has been collected so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If an exception stops the loop, the list holds the buckets read so far and the camera
        // bucket is not appended.
        return bucketList;
    }

    /**
     * Returns the items of one bucket, ordered by date taken ascending when asc is true and
     * descending otherwise. It returns null when there is no cursor or the query throws.
     */
    public static List<Map<String, String>> listMedia(Context context, String bucket, boolean isVideo, boolean asc) {
        Uri externalUri;
        String[] projection;
        String selectionArgs;
        if (isVideo) {
            externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DURATION};
            // The bucket id is bound to the single placeholder through the selection arguments.
            // Duration is in milliseconds, so 30 × 60 × 1000 gives the 1800000 limit.
            selectionArgs = MediaStore.Video.Media.BUCKET_ID+" = ? ";
            // only videos of at most 30 minutes
            selectionArgs += " AND "+ MediaStore.Video.Media.DURATION+ " <= "+1800000;
        } else {
            externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT};
            // Images get no duration filter, and the Video BUCKET_ID constant names the same
            // column as the image one.
            selectionArgs = MediaStore.Video.Media.BUCKET_ID + " = ? ";
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        List<Map<String, String>> listMedia = null;
        try {
            // Sorting by the image DATE_TAKEN constant also works for videos, since both name the
            // same column; for example, asc false appends " DESC" for newest first.
            cursor = resolver.query(externalUri, projection, selectionArgs, new String[]{ bucket }, MediaStore.Images.Media.DATE_TAKEN+(asc?" ASC":" DESC"));
            if (cursor == null) {
                return null;
            }
            listMedia = new ArrayList<Map<String, String>>();
            while (cursor.moveToNext()) {
                Map<String, String> media = new HashMap<String, String>();
                // Map keys use the image constants for both kinds. Numbers such as width, height
                // and duration come back as text from getString, so callers must parse them.
                media.put(MediaStore.Images.Media._ID, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                media.put(MediaStore.Images.Media.TITLE, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE)));
                media.put(MediaStore.Images.Media.DATA, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                if(isVideo){
                    media.put(MediaStore.Video.VideoColumns.DURATION, cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                } else {
                    media.put(MediaStore.Images.Media.ORIENTATION, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                    media.put(MediaStore.Images.Media.WIDTH, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                    media.put(MediaStore.Images.Media.HEIGHT, cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                }
                listMedia.add(media);
            }
        } catch (Exception e) {
            // return whatever has been collected so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If an exception occurred mid-loop, the list holds the rows read so far.
        return listMedia;
    }

}
