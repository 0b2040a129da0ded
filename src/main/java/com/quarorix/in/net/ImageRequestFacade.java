/*
 * Sends image requests through one lazily created instance that forwards post and get to an
 * OkHttpRequester held in handler. The static request and requestSimple methods are the public
 * entry points, and both go through getInstance.
 */
package com.quarorix.in.net;

import java.util.Map;

public class ImageRequestFacade extends BaseApiClient {
    private BaseApiClient handler;
    private static ImageRequestFacade instance;

    private ImageRequestFacade() {
        this.handler = new OkHttpRequester();
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the first check from building two instances.
     */
    private static ImageRequestFacade getInstance() {
        if (instance == null) {
            synchronized (ImageRequestFacade.class) {
                if (instance == null) {
                    instance = new ImageRequestFacade();
                }
            }
        }
        return instance;
    }

    @Override
    protected String post(String url, String postString, int count, int urlHash, Map<String, String> imageUrls, Map<String, String> cookies) {
        // Passes every argument through unchanged, and returns the handler's result as it is.
        return handler.post(url, postString, count, urlHash, imageUrls, cookies);
    }

    @Override
    protected String get(String imageUrl, String filename) {
        return handler.get(imageUrl, filename);
    }

    /**
     * Static shortcut that calls the shared instance's post with the same arguments.
     */
    public static String request(String url, String postString, int count, int urlHash, Map<String, String> imageUrls, Map<String, String> cookies) {
        return getInstance().post(url, postString, count, urlHash, imageUrls, cookies);
    }

    /**
     * Static shortcut that delegates to the shared instance's get with the same url and filename.
     */
    public static String requestSimple(String imageUrl, String filename) {
        return getInstance().get(imageUrl, filename);
    }

}
