/*
 * Keeps downloaded images as files in a quarorix_images folder under the app's cache directory,
 * one file per key and requested size. writeStream copies a stream into a .part file and renames
 * it only when the copy is done. cacheFile, removeCached and saveToGallery only test whether the
 * file for a key and size exists. getDrawable and getDrawableOrFetch decode that file with
 * power-of-two subsampling, or return null when it is absent.
 */
package com.quarorix.in.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.quarorix.in.net.ApiCallback;
import com.quarorix.in.net.QuarorixInImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The images' file cache: each downloaded image is kept under the app's cache folder, one file per
 * key and requested size, and decoded from there at that size.
 */
public class ImageFileCache {
    /**
     * Created lazily under getInstance's lock and then kept for the life of the process.
     */
    private static ImageFileCache instance;
    private final Context context;
    private final File dir;

    private ImageFileCache(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.context = context.getApplicationContext();
        dir = new File(context.getCacheDir(), "quarorix_images");
        // Creates the folder when needed; an existing folder is left as it is.
        dir.mkdirs();
    }

    public static synchronized ImageFileCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageFileCache(context);
        }
        return instance;
    }

    private File fileOf(String key, int width, int height) {
        // The name is built from the key's hash in hex, the key's length and the size, for example
        // "<hash>_20_200x300", so each size of the same key gets its own file.
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + "_" + width + "x" + height);
    }

    /** Stores a downloaded image, reporting the bytes written to the callback as it goes. */
    public void writeStream(InputStream in, String key, int width, int height, boolean saving, TextView view,
                            long length, ApiCallback callback, QuarorixInImageLoader.ProgressListener listener) throws IOException {
        File file = fileOf(key, width, height);
        // Writes to a .part sibling and renames it after the loop, so a half-written or cancelled
        // download never appears under the real name.
        File part = new File(file.getPath() + ".part");
        long done = 0;
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            // The loop ends when read returns -1 at end of stream, and also on a read of 0 bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                // Cancellation is checked before each chunk is written; the partial file is
                // deleted and nothing is renamed.
                if (listener != null && listener.isCancelled()) {
                    part.delete();
                    return;
                }
                out.write(buf, 0, n);
                done += n;
                if (callback != null && length > 0) {
                    // Reports progress through onError with code 0 and the percent done, for
                    // example 4096 of 16384 bytes gives 25; this happens only when the length is
                    // known (above 0).
                    callback.onError(0, done * 100 / length, key, listener);
                }
            }
        }
        part.renameTo(file);
    }

    /** Whether the image is in the cache. */
    public boolean removeCached(String key, int width, int height, boolean saving) {
        // True when the file for this key and size exists; the saving flag plays no part.
        return fileOf(key, width, height).exists();
    }

    public File cacheFile(String key, int width, int height, boolean saving, boolean isGif) {
        File file = fileOf(key, width, height);
        return file.exists() ? file : null;
    }

    public boolean saveToGallery(String key, int width, int height, boolean saving) {
        return removeCached(key, width, height, saving);
    }

    /** The cached image decoded at about the requested size, or null when it is not cached. */
    public Drawable getDrawableOrFetch(String key, int width, int height, boolean saving, boolean keepAspect) {
        File file = cacheFile(key, width, height, saving, false);
        // saving and keepAspect are not used here; the decode aims at width x height.
        return file == null ? null : decode(file.getPath(), width, height);
    }

    public Drawable getDrawable(String key, int width, int height, boolean saving) {
        return getDrawableOrFetch(key, width, height, saving, true);
    }

    /**
     * Decodes the resource at full size with no subsampling; returns null when it cannot be
     * decoded.
     */
    public Drawable loadDrawable(int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    private Drawable decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image would still reach the target on both sides.
        // For 2000x1500 to 400x300: 1000x750 passes, 500x375 passes, and 250 is below 400, so the
        // sample is 4 and the decoded image is 500x375. A target of zero or less keeps full size.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
