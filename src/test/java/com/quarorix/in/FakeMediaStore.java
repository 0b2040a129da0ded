/*
 * A ContentProvider registered under MediaStore's authority that serves a fixed set of PNG photos
 * to the picker's tests. install writes one file per requested size into dir, records each photo's
 * row in the static PHOTOS list and registers the provider. query then answers from that list: one
 * row for an album query, one row per photo otherwise. install must run before the code under test
 * queries, and each call replaces the previous photos.
 */
package com.quarorix.in;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's photos for the picker's tests: one album ("Camera") of real PNG files. */
public class FakeMediaStore extends ContentProvider {
    public static final String BUCKET_ID = "1001";
    /**
     * Each row holds id, title, path, width and height, in the order that column indexes them; the
     * list is static, so install and the provider instance that Robolectric creates share it.
     */
    private static final List<Object[]> PHOTOS = new ArrayList<>();

    /** Writes the photos (width x height each) and answers MediaStore's queries with them. */
    public static void install(File dir, int[]... sizes) throws Exception {
        // Each sizes entry is {width, height}; for {100, 50} and {20, 20} the files are photo0.png
        // and photo1.png with ids "100" and "101".
        PHOTOS.clear();
        dir.mkdirs();
        for (int i = 0; i < sizes.length; i++) {
            File file = new File(dir, "photo" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(sizes[i][0], sizes[i][1], Bitmap.Config.ARGB_8888);
            // The red component grows by 40 per index, so photos with neighbouring indexes differ
            // in content.
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            PHOTOS.add(new Object[] {String.valueOf(100 + i), "photo" + i, file.getPath(), sizes[i][0], sizes[i][1]});
        }
        // The provider is registered after the rows are written, so its first query already sees
        // them.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The album list (no _id column asked) or the photos of the album in selectionArgs. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A projection with _ID marks a photo query; without it, the loop stops after one row, so
        // the album list has a single Camera entry. With no photos installed, both kinds of query
        // return an empty cursor.
        boolean photos = Arrays.asList(projection).contains(MediaStore.Images.Media._ID);
        for (Object[] photo : PHOTOS) {
            if (!photos && cursor.getCount() > 0) {
                break;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], photo);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Maps a requested column to the photo's field; the bucket columns are the same for every
     * photo, and any other column reads as 0.
     */
    private static Object column(String name, Object[] photo) {
        switch (name) {
            case MediaStore.Images.Media._ID: return photo[0];
            case MediaStore.Images.Media.TITLE: return photo[1];
            case MediaStore.Images.Media.DATA: return photo[2];
            case MediaStore.Images.Media.WIDTH: return photo[3];
            case MediaStore.Images.Media.HEIGHT: return photo[4];
            case MediaStore.Images.Media.BUCKET_ID: return BUCKET_ID;
            case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return "Camera";
            default: return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
