// Stand-in for OkGo 2.x (com.lzy.okgo.request.GetRequest): GET with the params as query parameters.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request generateRequest() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        return requestBuilder().url(urlBuilder.build()).get().build();
    }
}
