/*
 * Keeps the process-wide state behind TUIKit in static fields: the application context and config
 * saved by init, and a list of IMEventListener objects. initIM initializes the IM manager and
 * attaches three fixed listeners. They fan force-offline, signature-expiry, disconnect and
 * new-message events out to every registered IMEventListener, and each loop works on a snapshot of
 * the list. login turns the IM login callback into an IUIKitCallBack.
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

/**
 * TUIKit 的实现：保存 Context 和配置，连接 IM 的事件到 IMEventListener
 */
public class TUIKitImpl {

    private static final String TAG = TUIKitImpl.class.getSimpleName();

    /**
     * Stays null until init runs, so getAppContext returns null before then.
     */
    private static Context sAppContext;
    /**
     * Set by init, or created on demand by getConfigs if it is read first; a later init replaces
     * that object, so references fetched earlier no longer match.
     */
    private static TUIKitConfigs sConfigs;
    /**
     * Every access synchronizes on the list itself.
     */
    private static final List<IMEventListener> sIMEventListeners = new ArrayList<>();

    /**
     * Forwards both user-status events to all registered listeners, in registration order.
     */
    private static final TIMUserStatusListener sUserStatusListener = new TIMUserStatusListener() {
        @Override
        public void onForceOffline() {
            for (IMEventListener l : listeners()) {
                l.onForceOffline();
            }
        }

        @Override
        public void onUserSigExpired() {
            for (IMEventListener l : listeners()) {
                l.onUserSigExpired();
            }
        }
    };

    private static final TIMConnListener sConnListener = new TIMConnListener() {
        @Override
        public void onConnected() {
            // 没有监听者关心连上
        }

        @Override
        public void onDisconnected(int code, String desc) {
            TUIKitLog.i(TAG, "onDisconnected code: " + code + " desc: " + desc);
            for (IMEventListener l : listeners()) {
                l.onDisconnected(code, desc);
            }
        }
    };

    private static final TIMMessageListener sMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (IMEventListener l : listeners()) {
                l.onNewMessages(msgs);
            }
            // 不拦截，其它监听者照样收到
            return false;
        }
    };

    public static void init(Context context, TUIKitConfigs configs) {
        // Keeps only the application context, so an Activity passed in is not held by this static
        // field.
        sAppContext = context.getApplicationContext();
        sConfigs = configs;
    }

    public static void initIM(Context context, int sdkAppId) {
        TIMManager manager = TIMManager.getInstance();
        manager.init(context, sdkAppId);
        // 每次初始化后重新挂上监听，消息监听先移除，保证只挂一次
        manager.setUserStatusListener(sUserStatusListener);
        manager.setConnectionListener(sConnListener);
        manager.removeMessageListener(sMessageListener);
        manager.addMessageListener(sMessageListener);
    }

    /**
     * callback must be non-null, because both branches call it.
     */
    public static void login(String userId, String userSig, final IUIKitCallBack callback) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "login failed, code: " + code + " desc: " + desc);
                callback.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                // Login carries no result data, so success reports null.
                callback.onSuccess(null);
            }
        });
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Never returns null; a config created here has a null generalConfig until one is set.
     */
    public static TUIKitConfigs getConfigs() {
        if (sConfigs == null) {
            sConfigs = new TUIKitConfigs();
        }
        return sConfigs;
    }

    public static void addIMEventListener(IMEventListener listener) {
        synchronized (sIMEventListeners) {
            // contains uses equals, so two listeners that are equal to each other count as one
            // registration.
            if (listener != null && !sIMEventListeners.contains(listener)) {
                sIMEventListeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that was never added, or null, does nothing.
     */
    public static void removeIMEventListener(IMEventListener listener) {
        synchronized (sIMEventListeners) {
            sIMEventListeners.remove(listener);
        }
    }

    /**
     * 分发时用副本，回调里增删监听不影响本次分发
     */
    private static List<IMEventListener> listeners() {
        synchronized (sIMEventListeners) {
            // The lock is held only while copying, so the listener callbacks run outside it.
            return new ArrayList<>(sIMEventListeners);
        }
    }
}
