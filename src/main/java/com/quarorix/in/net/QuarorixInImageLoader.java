package com.quarorix.in.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.quarorix.in.cache.ImageFileCache;
import com.quarorix.in.cache.ImageMemoryCache;
import com.quarorix.in.cache.NosCdnConfig;
import com.quarorix.in.util.BlogPreferences;
import com.quarorix.in.util2.ActivityUtils;
import com.quarorix.in.util2.BitmapUtils;
import com.quarorix.in.util2.TaskRunner;
import com.quarorix.in.view.CalendarCellState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton; its ApiCallback methods turn callbacks from worker threads into messages
 * on its handler.
 */
public class QuarorixInImageLoader implements ApiCallback {

	/**
	 * Message codes switched on in MainHandler; onResponse posts MSG_FAILED and onResult posts
	 * MSG_LOADED whatever type argument they receive.
	 */
	private static final int MSG_FAILED = 1;
	private static final int MSG_LOADED = 2;
	private static final int MSG_PROGRESS = 3;
	private static QuarorixInImageLoader instance = null;
	/**
	 * Bound to the looper of the thread that first called getInstance, so every listener callback
	 * runs on that thread.
	 */
	private Handler handler;
	private BlogPreferences settings;
	private ImageMemoryCache memoryCache;
	private ImageFileCache diskCache;
	private HttpImageFetcher dispatcher;
	/**
	 * Runs LoadTask only; thumbnails use the shared TaskRunner executor instead.
	 */
	private ExecutorService downloadExecutor;
	private Executor executor;
	/**
	 * Keys of loads in progress; the list also serves as the lock that submitRequest and the end
	 * of LoadTask share.
	 */
	private static List<String> loadingUrls;
	/**
	 * Maps a key being loaded to the requests waiting on it; the entry is dropped when that load
	 * ends.
	 */
	private static Map<String, List<ImageRequest>> pendingRequests;
	/**
	 * Maps the url of the request that started a load to its key, for as long as that load runs;
	 * isQueued reads it.
	 */
	private static Map<String, String> keyByUrl;
	/**
	 * Group 1 is parsed as an integer resource id in getBitmapFull.
	 */
	private Pattern resourcePattern = Pattern
			.compile("^resource://(\\w*)");
	/**
	 * Height that buildImageUrl forces for GIF requests.
	 */
	public static int defaultLargeSize = 1280;
	/**
	 * Converts dp sizes to pixels in buildImageUrl; at density 2.0 a 100 dp width becomes 200.
	 */
	private float density;
	/**
	 * At most 1000 keys, with the least recently used evicted first; only whether a key is present
	 * is read.
	 */
	private static LruCache<String, String> failedKeys = new LruCache<String, String>(
			1000);
	/**
	 * Same as failedKeys but keyed by the raw request url, which isUrlFailed checks.
	 */
	private static LruCache<String, String> failedUrls = new LruCache<String, String>(
			1000);

	public static final int SOURCE_NONE = 0;
	public static final int SOURCE_MEMORY = 1;
	public static final int SOURCE_DISK = 2;

	/**
	 * All three methods are called on the handler thread or the loading thread; isStopped is
	 * checked before a load starts and again before results are delivered.
	 */
	public static interface ImageListener {
		public void onLoaded(Object result, String url);
		public void onError(int status, String url);
		public boolean isStopped();
	}
	
	/**
	 * A listener of this kind still loads after isStopped turns true in loadImageOptions; LoadTask
	 * checks isCancelled before the cache lookup, and onProgress arrives through MSG_PROGRESS.
	 */
	public abstract static class ProgressListener implements ImageListener {
		public boolean isCancelled(){	return false;	}

		public abstract void onProgress(long progress, String url);
	}
	
	/**
	 * One caller's request; submitRequest sets memoryKey, and the loading task stores result
	 * before posting the request to the handler.
	 */
	class ImageRequest {
		public int width;
		public int height;
		public boolean isSaving;
		public boolean isScrolling;
		public TextView view;
		public boolean isVideo;
		public String memoryKey;
		/**
		 * 0 decodes with BitmapUtils.loadBitmap mode 1, 1 and 2 with mode 2; type 2 also skips
		 * cropping, and any other value yields no bitmap.
		 */
		public int thumbType = 0;
		public String url = "";
		public ImageListener listener = null;
		public Object result = null;

		public ImageRequest() {
		}
	}

	private QuarorixInImageLoader(Context context) {
		this.settings = new BlogPreferences(context);
		this.downloadExecutor = Executors.newFixedThreadPool(15);
		this.executor = TaskRunner.EXECUTOR;
		this.memoryCache = ImageMemoryCache.getInstance(context);
		this.diskCache = ImageFileCache.getInstance(context);
		this.dispatcher = HttpImageFetcher.getInstance(context);

		// A thread without a looper falls back to the main looper, so posted messages always have
		// a target.
		if (Looper.myLooper() == null) {
			this.handler = new MainHandler(Looper.getMainLooper());
		} else {
			this.handler = new MainHandler(Looper.myLooper());
		}

		this.density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The static collections are created only together with the first instance, so static helpers
	 * such as isLoading need this to have run.
	 */
	public static synchronized QuarorixInImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new QuarorixInImageLoader(context);
			loadingUrls = new CopyOnWriteArrayList<String>();
			pendingRequests = new HashMap<String, List<ImageRequest>>();
			keyByUrl = new ConcurrentHashMap<String, String>();
		}

		return instance;
	}

	/**
	 * True only when HttpUtils.userAgentNetwork equals MOBILE_TYPE and the "saving" preference is
	 * "checked"; buildImageUrl then lowers quality from 80 to 40.
	 */
	public boolean isSavingEnabled() {
		return HttpUtils.userAgentNetwork.equals(HttpUtils.MOBILE_TYPE)
				&& "checked".equals(settings.getString("saving"));
	}

	/**
	 * Always asks for keepAspect, no scrolling, no GIF and groupId -1.
	 */
	public void loadImage(final String key,
			ImageListener listener, final int width, final int height) {
		if (listener.isStopped()) {
			return;
		}

		ImageRequest request = new ImageRequest();
		request.width = width;
		request.height = height;
		request.listener = listener;
		request.url = key;
		request.isSaving = isSavingEnabled();
		buildImageUrl(request.url, request.width, request.height, false,
				request.isSaving, false, -1);

		submitRequest(request, false, false, -1, true);
	}

	/**
	 * The request carries a view, so while the same key is loading it is neither started nor
	 * queued; groupId feeds watermark sizing in buildImageUrl.
	 */
	public void loadIntoView(final String key,
			ImageListener listener, final int width, final int height,
			boolean isScrolling, TextView view, final int groupId) {
		if (listener.isStopped()) {
			return;
		}

		ImageRequest request = new ImageRequest();
		request.width = width;
		request.height = height;
		request.listener = listener;
		request.url = key;
		request.isSaving = isSavingEnabled();
		request.isScrolling = isScrolling;
		request.view = view;
		submitRequest(request, false, false, groupId, true);
	}

	/**
	 * Takes height before width; it skips key deduplication and failure tracking, and silently
	 * drops the request if the executor rejects it.
	 */
	public void loadThumbnail(final Context context, final String key,
			final int height, final int width, ImageListener listener,
			final boolean isVideo, final int thumbType) {
		if (listener.isStopped()) {
			return;
		}

		ImageRequest request = new ImageRequest();
		request.listener = listener;
		request.url = key;
		request.width = width;
		request.height = height;
		request.isVideo = isVideo;
		request.thumbType = thumbType;

		ThumbnailTask task = new ThumbnailTask(request, context);
		try {
			this.executor.execute(task);
		} catch (RejectedExecutionException e) {
			// ignore
		}
	}

	public void loadImageScrolling(final String key,
			ImageListener listener, final int width, final int height,
			boolean isScrolling, boolean isGif) {
		loadImageOptions(key, listener, width, height, isScrolling, isGif, true);
	}
	
	public void loadImageOptions(final String key,
			ImageListener listener, final int width, final int height,
			boolean isScrolling, boolean isGif, boolean keepAspect) {
		// Progress listeners go on even when stopped, because their cancellation is checked later
		// through isCancelled.
		if (!(listener instanceof ProgressListener) && listener.isStopped()) {
			return;
		}
		
		String url = (key != null) ? key.trim() : key;
		ImageRequest request = new ImageRequest();
		request.width = width;
		request.height = height;
		request.listener = listener;
		request.url = url;
		request.isSaving = isSavingEnabled();
		
		buildImageUrl(request.url, request.width, request.height, isScrolling, request.isSaving, isGif, -1);
		submitRequest(request, isScrolling, isGif, -1, keepAspect);
	}
	
	/**
	 * The key mixes url, size, flags and groupId, so the same url at two sizes loads twice; isGif
	 * becomes both buildImageUrl's isGif and LoadTask's useThumb.
	 */
	private void submitRequest(ImageRequest request, boolean isScrolling, boolean isGif, int groupId, boolean keepAspect) {
		request.memoryKey = buildImageUrl(request.url, request.width,
				request.height, isScrolling, request.isSaving, isGif, groupId);

		// only one load per key runs; later requests without a view wait for its result
		synchronized (loadingUrls) {
			if (!loadingUrls.contains(request.memoryKey)) {
				loadingUrls.add(request.memoryKey);
				keyByUrl.put(request.url, request.memoryKey);
				LoadTask task = new LoadTask(request, isScrolling, isGif, keepAspect);
				downloadExecutor.execute(task);
			} else if (request.view == null) {
				List<ImageRequest> queue = pendingRequests
						.get(request.memoryKey);
				if (queue == null) {
					// A copy-on-write list lets LoadTask iterate the queue while new requests are
					// added without a ConcurrentModificationException.
					queue = new CopyOnWriteArrayList<ImageRequest>();
					pendingRequests.put(request.memoryKey, queue);
				}
				queue.add(request);
			}
		}
	}

	/**
	 * Loads one key and delivers the result to its own request and to every request queued under
	 * that key.
	 */
	private class LoadTask implements Runnable {
		private ImageRequest request;
		boolean fromScroll;
		boolean useThumb;
		boolean keepAspect;

		public LoadTask(ImageRequest request, boolean fromScroll, boolean useThumb) {
			this.request = request;
			this.fromScroll = fromScroll;
			this.useThumb = useThumb;
		}
		
		public LoadTask(ImageRequest request, boolean fromScroll, boolean useThumb, boolean keepAspect) {
			this(request, fromScroll, useThumb);
			this.keepAspect = keepAspect;
		}

		@Override
		public void run() {
			Object result = null;

			try {
				if (getProgressListener(request) == null || !getProgressListener(request).isCancelled()) {
					// A GIF requested at width 0 comes only from the disk file: if
					// diskCache.removeCached reports true, the result is the File from cacheFile,
					// not a bitmap.
					if (request.url.endsWith(".gif") && request.width == 0) {
						if (diskCache.removeCached(request.url, request.width,
								request.height, false)) {
							result = diskCache.cacheFile(request.url,
									request.width, request.height, false, true);
						}
					} else {
						// Returns a Bitmap, which the handler passes through unchanged;
						// request.isScrolling fills getBitmapFull's isGif parameter.
						result = getBitmapFull(request.url, request.width,
								request.height, false, request.isScrolling, keepAspect);
					}
				}
				
				boolean loadFromNet = request.url.startsWith("http://");
				
				if (result == null && loadFromNet) {
					// memoryKey is passed as the address to fetch, because buildImageUrl already
					// produced the processed url; a progress listener also gets this loader as
					// callback.
					result = fetchDrawableWithFlag(request.memoryKey, request.url, request.width,
							request.height, fromScroll, request.isSaving, useThumb, keepAspect, request.view, 
							getLoaderCallback(request), getProgressListener(request));
					
					// After a network fetch of a full-size GIF, the cached file replaces the
					// drawable, so the listener receives a File.
					if (request.url.endsWith(".gif") && request.width == 0) {
						result = diskCache.cacheFile(request.url, request.width, request.height, false, true);
					}
				}

				request.result = result;

				// If the first request's listener has stopped, nothing is delivered to queued
				// requests and no failure or success is recorded.
				if (!request.listener.isStopped()) {
					List<ImageRequest> queue = pendingRequests.get(request.memoryKey);
					if (result != null) {
						// A later success clears earlier failure marks for both the key and the
						// url.
						failedKeys.remove(request.memoryKey);
						failedUrls.remove(request.url);						
						onResult(MSG_LOADED, request);
						if (queue != null) {
							for (ImageRequest item : queue) {
								item.result = result;
								onResult(MSG_LOADED, item);
							}
						}
					} else {
						failedKeys.put(request.memoryKey, "");
						failedUrls.put(request.url, "");
						onResponse(MSG_FAILED, 0, request);
						if (queue != null) {
							for (ImageRequest item : queue) {
								item.result = result;
								onResponse(MSG_FAILED, 0, item);	
							}
						}
					}
				}
			} finally {
				// Runs even when loading throws, so the key never stays locked; queued requests
				// still in the dropped list get no callback.
				synchronized (loadingUrls) {
					if (loadingUrls.contains(request.memoryKey)) {
						loadingUrls.remove(request.memoryKey);
						pendingRequests.remove(request.memoryKey);
						keyByUrl.remove(request.url);
					}
				}
			}
		}
	}

	/**
	 * Decodes a local image or video into a cropped thumbnail; when decoding fails or runs out of
	 * memory the bitmap stays null and the listener gets no callback.
	 */
	private class ThumbnailTask implements Runnable {
		private ImageRequest request;
		private Context context;

		public ThumbnailTask(ImageRequest request, Context context) {
			this.request = request;
			this.context = context;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			try {
				if (request.isVideo) {
					// MINI_KIND asks for the smaller video frame.
					bitmap = ThumbnailUtils.createVideoThumbnail(request.url,
							MediaStore.Images.Thumbnails.MINI_KIND);
				} else {
					if (request.thumbType == 1 || request.thumbType == 2) {
						bitmap = BitmapUtils.loadBitmap(request.url, 2);
					} else if (request.thumbType == 0) {
						bitmap = BitmapUtils.loadBitmap(request.url, 1);
					}
				}

				// extractThumbnail scales and center-crops to exactly width by height; type 2
				// keeps the decoded size.
				if (bitmap != null && request.thumbType != 2) {
					bitmap = ThumbnailUtils.extractThumbnail(bitmap,
							request.width, request.height);
				}

			} catch (OutOfMemoryError e) {
				System.gc();
				
				try {
					ActivityUtils.trackEvent("inpin_big_image_oom", null, "");
				} catch (Exception ex) {}
			} catch (IllegalArgumentException e) {
			}

			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(bitmap);
				request.result = drawable;

				if (!request.listener.isStopped()) {
					if (drawable != null) {
						// Stored under the raw path at size 0x0 without the saving flag, so
						// getMemoryBitmap(path, 0, 0) finds it later.
						QuarorixInImageLoader.this.memoryCache.put(request.url,
								drawable, 0, 0, false);
						onResult(MSG_LOADED, request);
					} else {
						onResponse(MSG_FAILED, 0, request);
					}
				}
			}
		}
	}

	/**
	 * msg.obj holds Object[]{Integer status, ImageRequest} for MSG_FAILED, the ImageRequest itself
	 * for MSG_LOADED, and Object[]{Long, String, ProgressListener} for MSG_PROGRESS.
	 */
	private class MainHandler extends Handler {
		public MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FAILED:
				Object[] objs = (Object[]) msg.obj;
				int status = (Integer) objs[0];
				ImageRequest request = (ImageRequest) objs[1];
				if (request.listener != null) {
					request.listener.onError(status, request.url);
				}
				break;
			case MSG_LOADED:
				ImageRequest request2 = (ImageRequest) msg.obj;
				if (request2.listener != null) {
					// BitmapDrawable results are unwrapped so listeners receive a Bitmap; a File,
					// a Bitmap or any other drawable is passed unchanged.
					if (request2.result instanceof BitmapDrawable) {
						request2.listener
								.onLoaded(((BitmapDrawable) request2.result)
										.getBitmap(), request2.url);
					} else {
						request2.listener.onLoaded(request2.result, request2.url);
					}
				}
				break;
			case MSG_PROGRESS:
				Object[] objs2 = (Object[]) msg.obj;
				long progress = (Long) objs2[0];
				String progUrl = (String)objs2[1];
				((ProgressListener)objs2[2]).onProgress(progress, progUrl);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Uses the memory-then-disk path with keepAspect true.
	 */
	public Bitmap getBitmap(final String url, int width, int height) {
		return getBitmapCached(url, width, height, false, false);
	}

	public Bitmap getBitmapCached(String url, int width, int height,
			boolean saving, boolean isGif) {
		return getBitmapFull(url, width, height, saving, isGif, true);
	}
	
	/**
	 * GIFs and zero sizes take the blocking disk path and skip the memory cache; otherwise memory
	 * is tried first and disk is skipped when saving is true. Width 0 with height 300 becomes 0x0
	 * and goes straight to disk.
	 */
	public Bitmap getBitmapFull(String url, int width, int height,
			boolean saving, boolean isGif, boolean keepAspect) {
		boolean isBlocking = false;
		if (isGif) {
			isBlocking = true;
		} else if (width == 0 || height == 0) {
			isBlocking = true;
			width = 0;
			height = 0;
		}

		Drawable drawable = null;
		boolean serverSave = false;

		if (url.startsWith("http://")) {
			serverSave = isSavingEnabled();
		}

		if (isBlocking) {
			drawable = this.diskCache.getDrawableOrFetch(url, width, height,
					serverSave, keepAspect);
		} else {
			drawable = this.memoryCache.get(url, width, height, serverSave);
			Log.v("ImageDownloader", "from memroy:" + drawable + ",scrolling:"
					+ saving);

			if ((drawable == null) && !saving) {
				Matcher matcher = resourcePattern.matcher(url);
				if (matcher.find()) {
					// A resource url is loaded from its numeric id instead of a file or the
					// network.
					int resId = Integer.parseInt(matcher.group(1));
					drawable = this.diskCache.loadDrawable(resId, width, height);
				} else {
					drawable = this.diskCache.getDrawableOrFetch(url, width,
							height, serverSave, keepAspect);
				}

				// Memory is filled only on this path, so blocking loads never populate it.
				if (drawable != null) {
					this.memoryCache
							.put(url, drawable, width, height, serverSave);
				}
			}

			Log.v("ImageDownloader", "draw:" + drawable + ",scrolling:"
					+ saving);
		}

		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			// A recycled bitmap is evicted and null returned, so the caller loads the image again.
			if (!bitmap.isRecycled()) {
				return bitmap;
			} else {
				this.memoryCache.remove(url, width, height, serverSave);
			}
		}

		return null;
	}

	/** Loads a cell's picture (its url at its width and height, in dp) into its image view. */
	public void load(final CalendarCellState.CalendarCellStateItem item) {
		if (TextUtils.isEmpty(item.url)) {
			return;
		}
		// The listener never stops and ignores errors; only Bitmap results are shown, so a File
		// result for a GIF leaves the view as it was.
		loadImage(item.url, new ImageListener() {
			@Override
			public void onLoaded(Object result, String url) {
				if (result instanceof Bitmap && item.imageView != null) {
					if (item.scaleType != null) {
						item.imageView.setScaleType(item.scaleType);
					}
					item.imageView.setImageBitmap((Bitmap) result);
				}
			}

			@Override
			public void onError(int status, String url) {
			}

			@Override
			public boolean isStopped() {
				return false;
			}
		}, item.width, item.height);
	}

	/**
	 * The answer comes from diskCache.removeCached with the current saving flag, the same call
	 * LoadTask uses to test for a cached GIF.
	 */
	public boolean isImageCached(String url, int width, int height) {
		return this.diskCache.removeCached(url, width, height, isSavingEnabled());
	}

	public Drawable getDrawable(String url, int width, int height) {
		return this.diskCache.getDrawable(url, width, height, isSavingEnabled());
	}

	public boolean isImageReady(String url, int width, int height) {
		return this.diskCache.saveToGallery(url, width, height,
				isSavingEnabled());
	}

	/**
	 * The GIF flag comes only from a ".gif" suffix on the url.
	 */
	public File getImageFile(String url, int width, int height) {
		boolean isGif = url.endsWith(".gif");
		return this.diskCache.cacheFile(url, width, height, isSavingEnabled(),
				isGif);
	}

	/**
	 * Checks memory only and never blocks; a zero dimension is reduced to 0x0 so keys match what
	 * getBitmapFull stored.
	 */
	public Bitmap getMemoryBitmap(String url, int width, int height) {
		if (width == 0 || height == 0) {
			width = 0;
			height = 0;
		}

		Drawable drawable = null;
		boolean serverSave = false;

		if (url != null) {
			url = url.trim();
		}
		
		if (url.startsWith("http://")) {
			serverSave = isSavingEnabled();
		}

		drawable = this.memoryCache.get(url, width, height, serverSave);
		Log.v("ImageDownloader", "from memroy:" + drawable);

		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (!bitmap.isRecycled()) {
				return bitmap;
			} else {
				this.memoryCache.remove(url, width, height, serverSave);
			}
		}

		return null;
	}

	/**
	 * Sizes are used as given, so an entry meant for getMemoryBitmap with a zero dimension must be
	 * stored as 0x0.
	 */
	public void putDrawable(String url, Drawable drawable, int width,
			int height) {
		boolean serverSave = false;

		if (url.startsWith("http://")) {
			serverSave = isSavingEnabled();
		}

		memoryCache.put(url, drawable, width, height, serverSave);
	}

	public AnimationDrawable getAnimation(String url) {
		// Throws ClassCastException when the cached drawable is not an AnimationDrawable.
		return (AnimationDrawable) this.diskCache.getDrawable(url, 0, 0, false);
	}

	@Override
	public void onResponse(int type, int status, Object extra) {
		this.handler.obtainMessage(MSG_FAILED, new Object[] { status, extra }).sendToTarget();
	}
	
	@Override
	public void onResult(int type, Object data) {
		this.handler.obtainMessage(MSG_LOADED, data).sendToTarget();
	}
	
	@Override
	public void onError(int state, long progress,
			String url, ProgressListener listener) {
		this.handler.obtainMessage(MSG_PROGRESS, new Object[]{progress, url, listener}).sendToTarget();
	}

	/**
	 * Only requests with a progress listener get this loader as callback, so progress reaches
	 * onError only for them.
	 */
	private ApiCallback getLoaderCallback(ImageRequest request) {
		ImageListener listener = request.listener;
		ApiCallback callback = null;
		if (listener != null && (listener instanceof ProgressListener)) {
			callback = this;
		}
		
		return callback;
	}
	
	private ProgressListener getProgressListener(ImageRequest request) {
		ImageListener listener = request.listener;
		ProgressListener progress = null;
		if (listener != null && (listener instanceof ProgressListener)) {
			progress = (ProgressListener)listener;
		}
		return progress;
	}
	
	private Drawable fetchDrawable(String memoryKey, String key, int width,
			int height, boolean isScrolling, boolean isSaving, boolean isGif,
			TextView view, ApiCallback apiCallback,
			ProgressListener listener) {
		return fetchDrawableWithFlag(memoryKey, key, width, height, isScrolling,
				isSaving, isGif, true, view, apiCallback, listener);
	}

	/**
	 * With a null memoryKey the url is built here with groupId -1; otherwise the key is already
	 * the processed url.
	 */
	private Drawable fetchDrawableWithFlag(String memoryKey, String key, int width,
			int height, boolean isScrolling, boolean isSaving, boolean isGif,
			boolean cacheToFile, TextView view, ApiCallback apiCallback,
			ProgressListener listener) {
		
		if (width == 0 || height == 0) {
			width = 0;
			height = 0;
		}
		
		Drawable drawable = null;
		String imageUrl;
		if (memoryKey == null) {
			imageUrl = buildImageUrl(key, width, height, isScrolling, isSaving, isGif, -1);
		} else {
			imageUrl = memoryKey;
		}
		
		drawable = this.dispatcher.loadDrawableWithCacheFlag(imageUrl, key, width, height,
				isSaving, cacheToFile, view, apiCallback, listener);
		
		return drawable;
	}

	/**
	 * Runs on the caller's thread, with no deduplication, failure tracking or progress.
	 */
	public Drawable getViewDrawable(String url, int width, int height,
			boolean isScrolling, boolean isSaving, boolean isGif,
			TextView view) {
		return fetchDrawable(null, url, width, height, isScrolling, isSaving, isGif, view, null, null);
	}

	/**
	 * A resource url comes back unchanged; sizes become pixels; matching hosts get a query
	 * parameter, configured CDN domains get processing parameters, and any other url is wrapped in
	 * the resize service.
	 */
	public String buildImageUrl(String url, int width, int height,
			boolean isScrolling, boolean isSaving, boolean isGif, int groupId) {
		if (url.matches("^resource://\\w*")) {
			return url;
		}

		if (width == 0 || height == 0) {
			width = 0;
			height = 0;
		}

		// A 100x50 request at density 1.5 becomes 150x75; a zero dimension stays 0.
		width = (int) (width * this.density);
		height = (int) (height * this.density);

		// Group 1 is the wrapped url; a url built by the last branch matches, so rebuilding it
		// does not nest wrappers.
		Pattern p = Pattern
				.compile("^http://imgsize.ph.126.net/\\?imgurl=(.*)_((?:[\\d]+x){3})([\\d]+)\\.");
		Matcher m = p.matcher(url);
		if (m.find()) {
			// unwrap an already resized url to its original
			url = m.group(1);
		}

		// images on the configured CDN domains get their processing parameters appended directly
		boolean isSohu = false;
		Iterator iterator = NosCdnConfig.getInstance().getDomains().iterator();
		while (iterator.hasNext()) {
			if (url.matches("^http://(.*)" + (String) iterator.next() + "/.+")) {
				isSohu = true;
				break;
			}
		}

		int quality = 80;

		if (isSaving) {
			quality = 40;
		}

		// Zero size means full size: width 4000, height 0 on CDN domains and -1 elsewhere, quality
		// 95, or 80 when saving.
		if (width == 0 || height == 0) {
			width = 4000;
			height = isSohu ? height : -1;
			quality = isSaving ? 80 : 95;
		}

		// GIFs force height 1280 and turn on the scrolling form.
		if (isGif) {
			isScrolling = true;
			height = defaultLargeSize;
		}

		StringBuilder builder;

		if (url.matches("^https?://\\w+\\.music\\.126\\.net/.*$")) {
			builder = new StringBuilder(url);
			// Appends to an existing query with '&'.
			if (url.contains("?")) {
				builder.append("&param=");
			} else {
				builder.append("?param=");
			}
			builder.append(width).append("x").append(height).append("&quality=");
			builder.append(quality);

			url = builder.toString();
		} else if (isSohu) {
			// Parameters after the first are joined with an encoded '|' ("%7C").
			String attach = "%7C";
			String tail = null;
			// An existing query is split off, URL-decoded and broken into '|'-separated parameters
			// that are reapplied below.
			int index = url.indexOf("?");
			if (index > -1) {
				tail = url.substring(index + 1);
				url = url.substring(0, index);
			}
			builder = new StringBuilder(url);

			tail = (tail == null) ? "" : tail;

			try {
				attach = URLEncoder.encode("|", "UTF-8");
				tail = URLDecoder.decode(tail, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			String[] params = tail.split("\\|");

			// A leading vframe parameter stays first, directly after '?'.
			if (params.length > 0 && params[0].startsWith("vframe")) {
				builder.append("?").append(params[0]);
			}

			builder.append(builder.indexOf("?") > -1 ? attach : "?");

			builder.append("imageView&stripmeta=0&quality=").append(quality);

			String fmt = "webp";
			// Defaults to webp and falls back to jpg below SDK 14; png urls stay png below SDK 17
			// or on one device model.
			if (Build.VERSION.SDK_INT < 14) {
				fmt = "jpg";
			}
			if ("MI 2SC".equalsIgnoreCase(Build.MODEL) && url.endsWith(".png")) {
				fmt = "png";
			}

			if (Build.VERSION.SDK_INT < 17 && url.endsWith(".png")) {
				fmt = "png";
			}

			// Skipped only for a GIF url with height 0; width 200, height 300 without scrolling
			// adds "&type=webp&thumbnail=200x300&enlarge=1".
			if (height != 0 || !url.endsWith(".gif")) {
				builder.append("&type=" + fmt + "&thumbnail=");
				builder.append(String.valueOf(width))
						.append(isScrolling ? "y" : "x")
						.append(String.valueOf(height))
						.append(height != 0 ? "&enlarge=1" : "")
						.append(isGif ? "&axis=0_0" : "");
			}

			// Of the old parameters, only watermark and imageView ones are kept, rewritten; all
			// others are dropped.
			for (int i = 0; i < params.length; i++) {
				if (i == 0 && params[i].startsWith("vframe")) {
					continue;
				}
				if (params[i].startsWith("watermark")) {
					// Without a groupId the pixel width decides: at 1680 or more the font is 680,
					// above 500 it is 340, from 300 it is 240, and below 300 the watermark is
					// dropped; width 640 gives 340, dx 16, dy 20.
					if (groupId == -1) {
						groupId = width;
					}
					if (groupId >= 300) {
						String watermark = params[i];
						watermark = watermark.replaceAll("&fontsize=[\\d]+", "");
						watermark = watermark.replaceAll("&dx=[\\d]+", "");
						watermark = watermark.replaceAll("&dy=[\\d]+", "");
						StringBuilder newBuilder = new StringBuilder(watermark);

						if (groupId >= 1680) {
							newBuilder.append("&fontsize=").append(680)
									.append("&dx=").append(32).append("&dy=")
									.append(36);
						} else if (groupId > 500) {
							newBuilder.append("&fontsize=").append(340)
									.append("&dx=").append(16).append("&dy=")
									.append(20);
						} else if (groupId >= 300) {
							newBuilder.append("&fontsize=").append(240)
									.append("&dx=").append(8).append("&dy=")
									.append(10);
						}
						builder.append(builder.indexOf("?") > -1 ? attach : "?");
						builder.append(newBuilder.toString());
					}
				} else if (params[i].startsWith("imageView")) {
					// Only the rotate, interlace and stripmeta settings of an imageView parameter
					// are carried over.
					String[] param = params[i].split("&");
					StringBuilder sb = new StringBuilder();
					for (String item : param) {
						if (item.startsWith("rotate=")
								|| item.startsWith("interlace=")
								|| item.startsWith("stripmeta=")) {
							sb.append("&").append(item);
						}
					}
					if (sb.length() > 0) {
						builder.append(
								builder.indexOf("?") > -1 ? attach : "?").append(
								"imageView").append(sb.toString());
					}
				}
			}
			url = builder.toString();

		} else {
			// Example: a 150x75 request without scrolling, quality 80, ends in
			// "imgurl=<url>_150x75x0x80.jpg".
			builder = new StringBuilder("http://imgsize.ph.126.net/?");
			builder.append(isScrolling ? "enlarge=true&" : "")
					.append(isGif ? "croptype=1&" : "").append("imgurl=")
					.append(url).append("_").append(String.valueOf(width))
					.append("x").append(String.valueOf(height))
					.append(isScrolling ? "x1" : "x0").append("x")
					.append(quality).append(".jpg");
			url = builder.toString();
		}

		return url;
	}
	
	/**
	 * True while the key is among the last 1000 failures recorded.
	 */
	private static boolean isKeyFailed(String key) {
		String check = failedKeys.get(key);
		return check != null;
	}
	
	/**
	 * Keyed by the raw request url; a later success removes it.
	 */
	public static boolean isUrlFailed(String key) {
		String check = failedUrls.get(key);
		return check != null;
	}
	
	/**
	 * Expects a key from buildImageUrl, not a raw url, since loadingUrls holds keys.
	 */
	public static boolean isLoading(String url) {
		return loadingUrls.contains(url);
	}
	
	/**
	 * Takes the raw url; true only while a load started by a request with that url runs.
	 */
	public boolean isQueued(String url) {
		return keyByUrl.containsKey(url);
	}

}
