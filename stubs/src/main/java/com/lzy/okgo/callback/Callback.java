// Stand-in for OkGo 3.x's Callback (not served). See README.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * convertResponse runs on okhttp's thread; the others run on the main thread.
 */
public interface Callback<T> {

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    T convertResponse(okhttp3.Response response) throws Throwable;
}
