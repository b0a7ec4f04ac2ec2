/*
 * Callback shape used by login and group creation to report their results.
 */
package com.tencent.qcloud.tim.uikit.base;

/**
 * 组件的通用回调：成功时带数据，失败时带模块名、错误码和错误信息
 */
public interface IUIKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
