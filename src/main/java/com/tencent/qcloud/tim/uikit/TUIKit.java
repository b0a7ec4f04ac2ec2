/*
 * Static entry point that passes every call unchanged to TUIKitImpl, which holds the real state:
 * the application context, the shared config and the listener list. Call init before getAppContext
 * is relied on. Call initIM before login, because initIM initializes the IM manager and attaches
 * its listeners.
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

/**
 * TUIKit 对外入口
 */
public class TUIKit {

    /**
     * 初始化组件，保存应用的 Context 和配置
     */
    public static void init(Context context, TUIKitConfigs configs) {
        TUIKitImpl.init(context, configs);
    }

    /**
     * 用新的 SDKAppID 初始化 IM
     */
    public static void initIM(Context context, int sdkAppId) {
        TUIKitImpl.initIM(context, sdkAppId);
    }

    /**
     * The result comes back only through callback: onSuccess with null data, or onError with the
     * module name "TUIKitImpl", the IM error code and its description.
     */
    public static void login(String userId, String userSig, IUIKitCallBack callback) {
        TUIKitImpl.login(userId, userSig, callback);
    }

    public static Context getAppContext() {
        return TUIKitImpl.getAppContext();
    }

    /**
     * init 之前也可调用，返回共享的同一份配置
     */
    public static TUIKitConfigs getConfigs() {
        return TUIKitImpl.getConfigs();
    }

    /**
     * Null listeners and listeners already registered are ignored, so adding one twice still
     * delivers each event once.
     */
    public static void addIMEventListener(IMEventListener listener) {
        TUIKitImpl.addIMEventListener(listener);
    }

    public static void removeIMEventListener(IMEventListener listener) {
        TUIKitImpl.removeIMEventListener(listener);
    }
}
