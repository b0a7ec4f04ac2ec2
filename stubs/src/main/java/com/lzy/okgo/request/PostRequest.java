// Stand-in for OkGo 3.x's PostRequest (not served): posts an empty form. See README.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T> {

    public PostRequest(String url) {
        super(url);
    }

    // 调用方都不带参数：表单为空
    @Override
    protected void fillRequest(okhttp3.Request.Builder builder) {
        builder.url(url).post(new FormBody.Builder().build());
    }
}
