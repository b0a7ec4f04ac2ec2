// Stand-in for OkGo 3.x's GetRequest (not served). See README.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected void fillRequest(okhttp3.Request.Builder builder) {
        builder.url(url).get();
    }
}
