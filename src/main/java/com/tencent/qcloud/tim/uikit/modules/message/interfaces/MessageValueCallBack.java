/*
 * Callback that delivers either a typed result or an error message string.
 */
package com.tencent.qcloud.tim.uikit.modules.message.interfaces;

public interface MessageValueCallBack<T> {
    void onSuccess(T data);

    void onError(String errorMessage);
}
