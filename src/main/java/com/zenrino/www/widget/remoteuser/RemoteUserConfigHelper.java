/*
 * Holds a lazily created, process-wide roster of RemoteUserConfig entries, plus the meeting
 * creator id and the mute-all flag. Lookup, update and removal match entries by the profile
 * identifier and act on the first match. addRemoteUser does not check for an existing entry, so
 * adding one user twice leaves two entries, and only the first is found or replaced.
 */
package com.zenrino.www.widget.remoteuser;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前会议的成员名单（按进入顺序，包括自己）、主持人和全体静音状态
 */
public class RemoteUserConfigHelper {
    private static RemoteUserConfigHelper sInstance;

    private final List<RemoteUserConfig> mRemoteUserConfigList = new ArrayList<>();
    private String mCreatorId;
    private boolean mMuteAll;

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized RemoteUserConfigHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteUserConfigHelper();
        }
        return sInstance;
    }

    public RemoteUserConfig getRemoteUser(String userId) {
        for (RemoteUserConfig config : mRemoteUserConfigList) {
            if (config.getUserProfile().getIdentifier().equals(userId)) {
                return config;
            }
        }
        // Returns null when no entry matches, including for a null userId, since equals(null) is
        // false.
        return null;
    }

    public void addRemoteUser(RemoteUserConfig config) {
        mRemoteUserConfigList.add(config);
    }

    /**
     * 用新的配置替换同一成员的配置（位置不变）；名单中没有时不加入
     */
    public void updateRemoteUserConfig(RemoteUserConfig config) {
        String userId = config.getUserProfile().getIdentifier();
        for (int i = 0; i < mRemoteUserConfigList.size(); i++) {
            if (mRemoteUserConfigList.get(i).getUserProfile().getIdentifier().equals(userId)) {
                mRemoteUserConfigList.set(i, config);
                return;
            }
        }
    }

    public void removeRemoteUser(String userId) {
        RemoteUserConfig config = getRemoteUser(userId);
        if (config != null) {
            // RemoteUserConfig does not override equals, so this removes the exact object found,
            // not another entry with the same id.
            mRemoteUserConfigList.remove(config);
        }
    }

    public List<RemoteUserConfig> getRemoteUserConfigList() {
        // Returns the live list itself, so changes a caller makes to it change the roster.
        return mRemoteUserConfigList;
    }

    public String getCreatorId() {
        return mCreatorId;
    }

    public void setCreatorId(String creatorId) {
        mCreatorId = creatorId;
    }

    public boolean isMuteAll() {
        return mMuteAll;
    }

    public void setMuteAll(boolean muteAll) {
        mMuteAll = muteAll;
    }

    /**
     * 进入新会议时清空名单、主持人和全体静音
     */
    public void clear() {
        mRemoteUserConfigList.clear();
        mCreatorId = null;
        mMuteAll = false;
    }
}
