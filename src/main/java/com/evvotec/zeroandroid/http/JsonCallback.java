package com.evvotec.zeroandroid.http;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the reply's JSON body with Gson into the type that the caller's subclass gives, such as
 * {@code SuperModel<FeedBackData>}.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(Response response) throws Exception {
        // T is read from the subclass's generic superclass, so callers must write an anonymous
        // subclass with a concrete type, such as new JsonCallback<SuperModel<X>>() {}. Otherwise
        // this cast fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().charStream(), type);
    }
}
