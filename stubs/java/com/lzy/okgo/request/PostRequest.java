package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/** Stand-in for OkGo 2.x's POST (see com.lzy.okgo.OkGo): the parameters go as a url-encoded form. */
public class PostRequest extends BaseRequest<PostRequest> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            form.add(p.getKey(), p.getValue());
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}
