// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client (login, listeners) and, in its statics, the in-process server: every account's
 * conversations, the groups and the profiles looked up. Callbacks are posted to the main thread.
 */
public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMS = 6017;

    // 服务端数据，均在 LOCK 下访问：账号 -> (会话键 -> 会话)、群、后台登记的昵称、查过的用户资料
    static final Object LOCK = new Object();
    static final Map<String, LinkedHashMap<String, TIMConversation>> accounts = new HashMap<>();
    static final Map<String, TIMGroupManager.Group> groups = new LinkedHashMap<>();
    static final Map<String, String> nickNames = new HashMap<>();
    static final Map<String, TIMUserProfile> profiles = new HashMap<>();

    private static final TIMManager instance = new TIMManager();

    private String loginUser = "";
    private TIMBackgroundParam backgroundParam; // null while in the foreground
    private TIMOfflinePushToken pushToken;
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private TIMConnListener connListener;

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Drops every account's state (the stand-in's server restarts), which also ends the login
     * session. The app's init and its registered listeners stay.
     */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            groups.clear();
            nickNames.clear();
            profiles.clear();
        }
        instance.loginUser = "";
        instance.pushToken = null;
        instance.backgroundParam = null;
    }

    /** The backend's side of the server (its REST calls): registers an account with its nickname. */
    public static void registerAccount(String identifier, String nickName) {
        synchronized (LOCK) {
            nickNames.put(identifier, nickName);
        }
    }

    /** The backend's side of the server: registers a group with its name; the members join it. */
    public static void registerGroup(String groupId, String name, List<String> members) {
        synchronized (LOCK) {
            if (!groups.containsKey(groupId)) {
                groups.put(groupId, new TIMGroupManager.Group(groupId, name));
            }
            groups.get(groupId).name = name;
            for (String m : members) {
                TIMGroupManager.join(groupId, m);
            }
        }
    }

    // 进程内的 IM 不需要应用上下文和 sdkAppId
    public void init(Context context, int sdkAppId) {
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            fail(cb, ERR_INVALID_PARAMS, "identifier or userSig is empty");
            return;
        }
        loginUser = identifier;
        final TIMConnListener l = connListener;
        if (l != null) {
            post(l::onConnected);
        }
        ok(cb);
    }

    /** "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    /** 1 logged in, 3 not logged in. */
    public int getLoginStatus() {
        return loginUser.isEmpty() ? 3 : 1;
    }

    public void logout(TIMCallBack cb) {
        loginUser = "";
        ok(cb);
    }

    public void addMessageListener(TIMMessageListener l) {
        if (!messageListeners.contains(l)) {
            messageListeners.add(l);
        }
    }

    public void removeMessageListener(TIMMessageListener l) {
        messageListeners.remove(l);
    }

    public void setUserStatusListener(TIMUserStatusListener l) {
        userStatusListener = l;
    }

    public void setConnectionListener(TIMConnListener l) {
        connListener = l;
    }

    public List<TIMConversation> getConversationList() {
        synchronized (LOCK) {
            Map<String, TIMConversation> m = accounts.get(loginUser);
            return m == null ? new ArrayList<TIMConversation>() : new ArrayList<>(m.values());
        }
    }

    /** The account's conversation, created when new; a detached one (sending fails) when logged out. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (loginUser.isEmpty()) {
            return new TIMConversation("", type, peer);
        }
        synchronized (LOCK) {
            return conv(loginUser, type, peer, true);
        }
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Map<String, TIMConversation> m = accounts.get(loginUser);
            TIMConversation c = m == null ? null : m.remove(type + "/" + peer);
            if (c != null) {
                c.msgs.clear();
                c.unread = 0;
            }
            return c != null;
        }
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack cb) {
        if (loginUser.isEmpty()) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        pushToken = token;
        ok(cb);
    }

    public TIMOfflinePushToken getOfflinePushToken() {
        return pushToken;
    }

    public void doForeground(TIMCallBack cb) {
        backgroundParam = null;
        ok(cb);
    }

    public void doBackground(TIMBackgroundParam param, TIMCallBack cb) {
        backgroundParam = param;
        ok(cb);
    }

    // 新消息交给所有消息监听（主线程）
    void deliver(final List<TIMMessage> msgs) {
        post(() -> {
            for (TIMMessageListener l : messageListeners) {
                l.onNewMessages(new ArrayList<>(msgs));
            }
        });
    }

    /** The owner's stored conversation; call under LOCK. */
    static TIMConversation conv(String owner, TIMConversationType type, String peer, boolean create) {
        LinkedHashMap<String, TIMConversation> m = accounts.get(owner);
        if (m == null && create) {
            m = new LinkedHashMap<>();
            accounts.put(owner, m);
        }
        TIMConversation c = m == null ? null : m.get(type + "/" + peer);
        if (c == null && create) {
            c = new TIMConversation(owner, type, peer);
            m.put(type + "/" + peer, c);
        }
        return c;
    }

    static String self() {
        return instance.loginUser;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(final TIMCallBack cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static void fail(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static <T> void ok(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) post(() -> cb.onSuccess(value));
    }

    static <T> void fail(final TIMValueCallBack<T> cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }
}
