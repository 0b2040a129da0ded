package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

/**
 * Stand-in for OkGo 2.x (com.lzy.okgo), which no registry serves: the calls the app makes
 * ({@code init}, {@code post/get(url)}, then {@code tag}, {@code params}, {@code execute(callback)}),
 * handed on to okhttp3, with the callbacks run on the main thread.
 */
public class OkGo {
    private static Application context;

    public static void init(Application app) {
        context = app;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
