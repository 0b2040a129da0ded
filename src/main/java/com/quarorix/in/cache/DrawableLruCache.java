package com.quarorix.in.cache;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * The memory cache's LRU part, bounded by bitmap bytes. An evicted drawable moves to the soft map
 * that it is handed, where the VM may still clear it.
 */
public class DrawableLruCache extends LruCache<String, Drawable> {
    private final Map<String, SoftReference<Drawable>> softCache;

    public DrawableLruCache(int maxBytes, Map<String, SoftReference<Drawable>> softCache) {
        super(maxBytes);
        this.softCache = softCache;
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        // A bitmap counts by its byte count against maxBytes. Any other drawable counts as 1, so
        // it still takes a slot.
        if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
            return ((BitmapDrawable) value).getBitmap().getByteCount();
        }
        return 1;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        // Only evictions move to the soft map. An explicit remove or a replacement under the same
        // key has evicted false and is dropped.
        if (evicted && oldValue != null) {
            softCache.put(key, new SoftReference<>(oldValue));
        }
    }
}
