package com.zenrino.www.http;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * Callback that parses the response body with fastjson into T, the type argument given by the
 * anonymous subclass (new JsonCallback&lt;X&gt;() {...}). T may be a bean, JSONArray or String.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @SuppressWarnings("unchecked")
    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String json = body.string();
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) json;
        }
        return JSON.parseObject(json, type);
    }
}
