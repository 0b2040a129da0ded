/*
 * Keeps image drawables in memory as a process-wide singleton, keyed by URL plus requested size.
 * Lookups check the DrawableLruCache, built with a byte budget, first and then a shared map of
 * soft references. A soft hit is moved back into the LRU cache. The soft map is handed to the LRU
 * cache at construction, and LRU access is synchronized on the cache object.
 */
package com.quarorix.in.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMemoryCache {

	private static final String TAG = "ImageMemoryCache";
	/**
	 * Static, but assigned only by the constructor, which runs once through getInstance.
	 */
	private static ConcurrentHashMap<String, SoftReference<Drawable>> softCache;
	private DrawableLruCache lruCache;
	private static ImageMemoryCache instance = null;

	/**
	 * Creates the instance from the first caller's context; contexts passed later are ignored.
	 */
	public synchronized static ImageMemoryCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageMemoryCache(context);
		}
		return instance;
	}

	private ImageMemoryCache(Context context) {
		int memoryCacheSize;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// memoryClass is the per-app heap limit in megabytes, and one eighth of it in bytes
		// becomes the budget: 64 gives 1024*1024*64/8 = 8388608 bytes.
		memoryCacheSize = 1024 * 1024 * memoryClass / 8;

		Log.v(TAG, "BitmapLRUCache大小(字节)：" + memoryCacheSize);

		softCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(10);
		this.lruCache = new DrawableLruCache(memoryCacheSize, softCache);
	}

	/**
	 * Get drawable from the lrucache or softcache
	 */
	public Drawable get(String key, int width, int height, boolean try_decode_bmp) {
		// Keys look like url;size=WxH. When try_decode_bmp is set and that key misses, the key
		// with an added x40 suffix, which put uses for decode_done entries, is tried next.
		String raw_url = key + ";size=" + width + "x" + height;
		Drawable drawable = fetchCached(raw_url);
		if (try_decode_bmp && drawable == null) {
			raw_url += "x" + 40;
			drawable = fetchCached(raw_url);
		}
		return drawable;
	}

	/**
	 * A soft reference whose drawable was collected is removed from the map; a null result means
	 * neither level holds the key.
	 */
	private Drawable fetchCached(String raw_url) {
		Drawable drawable = null;
		synchronized (this.lruCache) {
			drawable = lruCache.get(raw_url);
			if (drawable != null) {
				return drawable;
			}
		}

		// 从softCache中查找
		SoftReference<Drawable> softRef = softCache.get(raw_url);
		if (softRef != null) {
			drawable = softRef.get();
			if (drawable != null) {
				// 将软引用放入lrucache并将软引用删除
				lruCache.put(raw_url, drawable);
				softCache.remove(raw_url);
				return drawable;
			} else {
				softCache.remove(raw_url);
			}
		}
		return drawable;
	}

	/**
	 * Put drawable to the lrucache
	 */
	public void put(String key, Drawable drawable, int width, int height,
			boolean decode_done) {
		// Builds the same key as get, so an entry put with decode_done true is found by get only
		// through its try_decode_bmp fallback. Null drawables are ignored.
		String raw_url = key + ";size=" + width + "x" + height;
		if (decode_done) {
			raw_url += "x" + 40;
		}
		if (drawable != null) {
			synchronized (this.lruCache) {
				lruCache.put(raw_url, drawable);
			}
		}
	}

	/**
	 * Remove drawable from the lrucache
	 */
	public void remove(String key, int width, int height, boolean decode_done) {
		// Only the LRU level is cleared; an entry under the same key in the soft map is left in
		// place.
		String raw_url = key + ";size=" + width + "x" + height;
		if (decode_done) {
			raw_url += "x" + 40;
		}
		synchronized (this.lruCache) {
			lruCache.remove(raw_url);
		}
	}
}
