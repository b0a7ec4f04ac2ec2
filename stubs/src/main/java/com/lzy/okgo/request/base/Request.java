// Stand-in for OkGo 3.x's request base (not served): builds and runs one okhttp call. See README.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;

public abstract class Request<T> {

    protected final String url;
    // 通用头在建请求时复制进来
    private final HttpHeaders headers = OkGo.getInstance().getCommonHeaders();
    private final int retryCount = OkGo.getInstance().getRetryCount();

    public Request(String url) {
        this.url = url;
    }

    /** url 与请求方法由子类放进 builder */
    protected abstract void fillRequest(okhttp3.Request.Builder builder);

    /**
     * Starts the call on okhttp's thread pool; onSuccess or onError runs later on the main thread.
     * An HTTP error status or a failed conversion goes to onError; a timeout is retried up to the
     * retry count first.
     */
    public void execute(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            for (String name : headers.getNames()) {
                builder.header(name, headers.get(name));
            }
            fillRequest(builder);
            request = builder.build();
        } catch (RuntimeException e) {
            deliver(callback, Response.<T>error(e));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                if (e instanceof SocketTimeoutException && retried < retryCount) {
                    retried++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    // Any status outside 200–299 becomes an IOException here. OkGo itself sends
                    // only 404 and 5xx to onError, as an HttpException, and passes other codes to
                    // convertResponse.
                    if (!raw.isSuccessful()) {
                        response = Response.error(new IOException("HTTP " + raw.code() + " " + raw.message()));
                    } else {
                        response = Response.success(callback.convertResponse(raw));
                    }
                } catch (Throwable t) {
                    response = Response.error(t);
                } finally {
                    raw.close();
                }
                deliver(callback, response);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
