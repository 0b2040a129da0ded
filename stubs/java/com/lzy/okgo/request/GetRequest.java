package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in for OkGo 2.x's GET (see com.lzy.okgo.OkGo): the parameters go in the query. */
public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request build() {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            query.addQueryParameter(p.getKey(), p.getValue());
        }
        return new Request.Builder().url(query.build()).get().build();
    }
}
