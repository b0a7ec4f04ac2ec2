// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        String self = TIMManager.self();
        if (self.isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMManager.ok(cb, fetch(self));
    }

    /** One profile per id, in order; they are cached locally for queryUserProfile. */
    public void getUsersProfile(List<String> ids, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (TIMManager.self().isEmpty()) {
            TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : ids) {
            list.add(fetch(id));
        }
        TIMManager.ok(cb, list);
    }

    /** Local cache only: null for an id not fetched yet. */
    public TIMUserProfile queryUserProfile(String identifier) {
        synchronized (TIMManager.LOCK) {
            return TIMManager.profiles.get(identifier);
        }
    }

    // 从服务端取最新资料，并更新本地缓存
    private static TIMUserProfile fetch(String id) {
        synchronized (TIMManager.LOCK) {
            String nickName = TIMManager.nickNames.get(id);
            TIMUserProfile p = new TIMUserProfile(id, nickName == null ? "" : nickName);
            TIMManager.profiles.put(id, p);
            return p;
        }
    }
}
