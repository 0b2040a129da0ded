/*
 * Downloads an image over HTTP, writes the response body into the file cache, then reads the
 * drawable back from that cache and puts it in the memory cache. One shared fetcher comes from
 * getInstance, and its constructor fills both cache fields, so every fetch depends on that first
 * call. loadDrawable forwards to loadDrawableWithCacheFlag with cacheImage set to true. prefetch
 * only fills the file cache, keyed by the URL, and returns nothing. Both methods wrap the body in
 * SkippingInputStream, whose skip keeps going until the requested count is reached or the stream
 * ends.
 */
package com.quarorix.in.net;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.TextView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.quarorix.in.cache.ImageFileCache;
import com.quarorix.in.cache.ImageMemoryCache;
import com.quarorix.in.net.QuarorixInImageLoader.ProgressListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpImageFetcher{
    private static final String LOG_TAG = "ImageGetForHttp";
    private static HttpImageFetcher instance;
    /**
     * Static, but set by the constructor; getInstance lets that run only once.
     */
    private static com.quarorix.in.cache.ImageFileCache bitmapLoader;
    private ImageMemoryCache diskCache;

    /**
     * Synchronized so that threads calling it at the same time still build only one fetcher. Only
     * the first caller's context is used, and later contexts are ignored.
     */
    public synchronized static HttpImageFetcher getInstance(Context context){
        if(instance == null){
            instance = new HttpImageFetcher(context);
        }
        return instance;
    }

    private HttpImageFetcher(Context context){
        diskCache = ImageMemoryCache.getInstance(context);
        bitmapLoader = ImageFileCache.getInstance(context);
    }

    public Drawable loadDrawable(String imageUrl, String cacheKey, int imageType, int extraHash, boolean useCache, TextView imageView, ApiCallback downloadCallback, ProgressListener mProgressListener) {
    	return loadDrawableWithCacheFlag(imageUrl,cacheKey,imageType,extraHash,useCache,true,imageView,downloadCallback,mProgressListener);
    }
    /**
     * Any status other than 200 returns null. A cancelled progress listener returns an empty
     * BitmapDrawable instead of null. Any exception aborts the request and returns null. Otherwise
     * the result is whatever the file cache gives back for cacheKey after the write.
     */
    public Drawable loadDrawableWithCacheFlag(String imageUrl, String cacheKey, int imageType, int extraHash, boolean useCache, boolean cacheImage, TextView imageView, ApiCallback downloadCallback, ProgressListener mProgressListener) {
        HttpClient httpClient = new DefaultHttpClient();
        Drawable drawable = null;
        HttpGet request = null;
        try {
        	request = new HttpGet(imageUrl);
            HttpResponse response = httpClient .execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // For example, a 404 is logged and returns null before the body is read.
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + imageUrl);
                return null;
            }
            HttpEntity entity = response.getEntity();
            if (entity != null) {
            InputStream instream = null; 
            try {
                instream = entity.getContent();
                SkippingInputStream sbStream = new SkippingInputStream(instream);
                if(sbStream!=null){
                	// The content length can be negative when the server does not send one. The
                	// listener is checked for cancellation only after this write has returned.
                	bitmapLoader.writeStream(sbStream, cacheKey,imageType,extraHash,useCache,imageView, entity.getContentLength(),downloadCallback,mProgressListener);
                	if(mProgressListener != null && mProgressListener.isCancelled()){
                		drawable = new BitmapDrawable();
                	}else{
                		drawable = bitmapLoader.getDrawableOrFetch(cacheKey, imageType, extraHash, useCache,cacheImage);
                		if( drawable != null ){
                			// Only a drawable that is not null reaches the memory cache, under the
                			// same key, type and hash.
                			diskCache.put(cacheKey,drawable, imageType, extraHash,useCache);
                		}
                	}
                }
            } finally {
                // The stream is closed and the entity consumed even if writeStream throws. An
                // IOException raised here goes to the catch below, which aborts the request and
                // returns null.
                if (instream != null) {
                    instream.close();
                }
                entity.consumeContent();
            }
            }
        }catch (IOException e) {
            // Aborting drops the connection, so it is not left half-read.
            if (request != null) {
            request.abort();
            }
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + imageUrl, e);
            drawable = null;
        } catch (IllegalStateException e) {
            if (request != null) {
            request.abort();
            }
            // Logs only the URL, without the stack trace, unlike the other two handlers.
            Log.w(LOG_TAG, "Incorrect URL: " + imageUrl);
            drawable = null;
        } catch (Exception e) {
            if (request != null) {
            request.abort();
            } 
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + imageUrl, e);
            drawable = null;
        }  
        return drawable;
    }
    /**
     * Writes with the URL as the cache key, type 0, hash 0 and useCache false, and passes no view,
     * callback or listener. The finally block always shuts down this call's connection manager.
     */
    public void prefetch(String imagaUrl) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpEntity entity = null;
        HttpGet request = null;
        InputStream instream = null;
        try {
            request = new HttpGet(imagaUrl);
            HttpResponse response = httpClient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + imagaUrl);
                return;
            }
            entity = response.getEntity();
            if (entity != null) {
                instream = entity.getContent();
                SkippingInputStream sbStream = new SkippingInputStream(instream);
                if(sbStream!=null){
                	bitmapLoader.writeStream(sbStream, imagaUrl,0,0,false,null, entity.getContentLength(),null,null);
                }
            }
        } catch (IOException e) {
            if (request != null) {
                request.abort();
            }
            Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + imagaUrl, e);
        } catch (IllegalStateException e) {
            if (request != null) {
                request.abort();
            }
            Log.w(LOG_TAG, "Incorrect URL: " + imagaUrl);
        } catch (Exception e) {
            if (request != null) {
                request.abort();
            }
            Log.w(LOG_TAG, "Error while retrieving bitmap from " + imagaUrl, e);
        } finally {
            if (instream!=null) {
                try {
                	instream.close();
                } catch (IOException e) {
                }
            }
            if(entity != null){
               	try {
               		entity.consumeContent();
            		} catch (IOException e) {
            	}
            }
            if ((httpClient != null)) {
            	httpClient.getConnectionManager().shutdown();
            }
        }
     }      
        /**
         * Makes skip reliable when the wrapped stream's skip returns 0 before the stream ends.
         */
        static class SkippingInputStream extends FilterInputStream {

        	public SkippingInputStream(InputStream in) {
        		super(in);
        	}

        	@Override
        	public long skip(long n) throws IOException {

        	// m counts the bytes skipped so far. The loop asks only for the remainder, n minus m.
        	long m = 0L;
        	while (m < n) {
        		long _m = in.skip(n-m);
        		if (_m == 0L) {
        			// skip made no progress: read one byte to tell a stall from end of stream
        			if (read() < 0)
        				break;
        			// Example with n = 100: skip returns 40, then 0; read gets a byte, so m
        			// becomes 41 and the loop skips the last 59. If read returns -1 instead, the
        			// loop stops and 40 is returned.
        			_m = 1L;
        		}
        		m += _m;
        		}
        	return m;
        	}
        } 
}
