/*
 * Keeps the loaded conversation list in one ConversationProvider and reports its total unread
 * count to watchers. loadConversation registers this object as the IM message listener. It then
 * chains two asynchronous lookups: profiles of one-to-one peers, then group details.
 * buildConversations turns every conversation that has a last message into a ConversationInfo,
 * sorts them newest first and hands them to the provider. Every batch of new messages triggers a
 * full reload, and deletes and clears also recompute the unread total. One shared instance is
 * used, and destroyConversation drops the listener, the watchers and the provider.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表管理：从 IM 载入当前用户的会话，收到新消息时刷新，并把总未读数告诉观察者
 */
public class ConversationManagerKit implements TIMMessageListener {

    private static final String TAG = ConversationManagerKit.class.getSimpleName();

    /**
     * Shared instance, created on the first getInstance call and kept afterwards.
     */
    private static ConversationManagerKit instance;

    /**
     * Null until the first load finishes and again after destroyConversation. refreshConversation
     * relies on this to do nothing before any list exists, and the delete, clear and notify paths
     * check it.
     */
    private ConversationProvider mProvider;
    private final List<MessageUnreadWatcher> mUnreadWatchers = new ArrayList<>();
    /**
     * Keeps this listener from being added to TIMManager twice. destroyConversation resets it so
     * the next listen() registers again.
     */
    private boolean mListening;

    public static ConversationManagerKit getInstance() {
        if (instance == null) {
            instance = new ConversationManagerKit();
        }
        return instance;
    }

    private void listen() {
        if (!mListening) {
            TIMManager.getInstance().addMessageListener(this);
            mListening = true;
        }
    }

    /**
     * 先查单聊对方的资料和群资料，再组装会话，按最后消息时间从新到旧；没有消息的会话不显示。
     * callBack 可为 null（内部刷新）
     */
    public void loadConversation(final IUIKitCallBack callBack) {
        // Listening starts before the fetch, so messages that arrive while the lookups are pending
        // trigger another reload.
        listen();
        final List<TIMConversation> conversations = TIMManager.getInstance().getConversationList();
        final List<String> userIds = new ArrayList<>();
        final List<String> groupIds = new ArrayList<>();
        // Every type other than C2C goes into groupIds, so the group lookup receives every peer
        // that is not a one-to-one chat.
        for (TIMConversation conversation : conversations) {
            if (conversation.getType() == TIMConversationType.C2C) {
                userIds.add(conversation.getPeer());
            } else {
                groupIds.add(conversation.getPeer());
            }
        }
        final Map<String, TIMUserProfile> profiles = new HashMap<>();
        final Map<String, TIMGroupDetailInfoResult> groups = new HashMap<>();
        // The steps run in order: profiles, then groups, then the build. Each step calls its next
        // even on error, so the list is always rebuilt, and a missing name falls back to the ID.
        loadProfiles(userIds, profiles, new Runnable() {
            @Override
            public void run() {
                loadGroups(groupIds, groups, new Runnable() {
                    @Override
                    public void run() {
                        buildConversations(conversations, profiles, groups, callBack);
                    }
                });
            }
        });
    }

    /**
     * 已载入过列表时重新载入（新消息、已读、发出消息后）
     */
    public void refreshConversation() {
        if (mProvider != null) {
            loadConversation(null);
        }
    }

    /**
     * 查用户资料放入 out（查不到的不放），然后运行 next；群成员资料也用它
     */
    public static void loadProfiles(List<String> userIds, final Map<String, TIMUserProfile> out, final Runnable next) {
        // With no IDs, next runs at once on the calling thread and no request is made.
        if (userIds.isEmpty()) {
            next.run();
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(userIds, false, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                // On failure out is left unchanged and next still runs, so callers go on with
                // whatever the map already held.
                TUIKitLog.e(TAG, "getUsersProfile failed, code: " + code + " desc: " + desc);
                next.run();
            }

            @Override
            public void onSuccess(List<TIMUserProfile> list) {
                for (TIMUserProfile profile : list) {
                    // Keyed by identifier so callers can look profiles up by peer or member ID. A
                    // repeated ID keeps the last profile.
                    out.put(profile.getIdentifier(), profile);
                }
                next.run();
            }
        });
    }

    /**
     * Same contract as loadProfiles, but for group details keyed by group ID. On empty input or
     * error it still runs next.
     */
    private void loadGroups(List<String> groupIds, final Map<String, TIMGroupDetailInfoResult> out, final Runnable next) {
        if (groupIds.isEmpty()) {
            next.run();
            return;
        }
        TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getGroupInfo failed, code: " + code + " desc: " + desc);
                next.run();
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> list) {
                for (TIMGroupDetailInfoResult info : list) {
                    out.put(info.getGroupId(), info);
                }
                next.run();
            }
        });
    }

    private void buildConversations(List<TIMConversation> conversations, Map<String, TIMUserProfile> profiles,
                                    Map<String, TIMGroupDetailInfoResult> groups, IUIKitCallBack callBack) {
        List<ConversationInfo> infos = new ArrayList<>();
        for (TIMConversation conversation : conversations) {
            TIMMessage lastMsg = conversation.getLastMsg();
            // Conversations without a last message are skipped. They are never shown, and their
            // unread count never enters the total.
            if (lastMsg == null) {
                continue;
            }
            boolean group = conversation.getType() == TIMConversationType.Group;
            String id = conversation.getPeer();
            ConversationInfo info = new ConversationInfo();
            info.setId(id);
            info.setGroup(group);
            // 未读数在查完资料后读取，期间聊天界面标的已读也算进来
            info.setUnRead((int) conversation.getUnreadMessageNum());
            // Only the first element of the last message becomes the preview text. For elements
            // that are not text, custom or location, the text stays null.
            MessageInfo last = MessageInfoUtil.TIMMessage2MessageInfo(lastMsg, group);
            info.setLastMessageText(last.getExtra());
            info.setLastMessageTime(last.getMsgTime());

            String title = null;
            String faceUrl = null;
            if (group) {
                // If the group lookup failed or omitted this ID, title and faceUrl stay null and
                // the fallbacks below apply.
                TIMGroupDetailInfoResult groupInfo = groups.get(id);
                if (groupInfo != null) {
                    title = groupInfo.getGroupName();
                    faceUrl = groupInfo.getFaceUrl();
                }
            } else {
                // 通讯录优先，其次 IM 资料
                PersonsBean person = OrgDaoHelper.queryPerson(id);
                TIMUserProfile profile = profiles.get(id);
                // Name and avatar each fall back on their own. A directory entry with a name but
                // an empty head URL still takes the avatar from the IM profile.
                if (person != null) {
                    title = person.getName();
                    faceUrl = person.getHeadUrl();
                }
                if (TextUtils.isEmpty(title) && profile != null) {
                    title = profile.getNickName();
                }
                if (TextUtils.isEmpty(faceUrl) && profile != null) {
                    faceUrl = profile.getFaceUrl();
                }
            }
            // For example, peer "u1" with no directory entry and no profile is titled "u1".
            info.setTitle(TextUtils.isEmpty(title) ? id : title);
            // The icon list holds exactly one entry: either a URL String or an Integer drawable
            // resource chosen by whether the row is a group.
            List<Object> faces = new ArrayList<>();
            if (TextUtils.isEmpty(faceUrl)) {
                faces.add(group ? R.drawable.group_icon : R.drawable.default_head);
            } else {
                faces.add(faceUrl);
            }
            info.setIconUrlList(faces);
            infos.add(info);
        }
        // Sorted by last message time, descending. Long.compare avoids subtraction overflow, and
        // Collections.sort is stable, so equal times keep the IM order. Times 100 and 200 sort as
        // 200, then 100.
        Collections.sort(infos, new Comparator<ConversationInfo>() {
            @Override
            public int compare(ConversationInfo o1, ConversationInfo o2) {
                return Long.compare(o2.getLastMessageTime(), o1.getLastMessageTime());
            }
        });
        // The provider is created once and then reused, so an adapter attached to it keeps
        // receiving each new list.
        if (mProvider == null) {
            mProvider = new ConversationProvider();
        }
        mProvider.setDataSource(infos);
        // Watchers get the new total before the caller's callback runs.
        notifyUnreadWatchers();
        if (callBack != null) {
            callBack.onSuccess(mProvider);
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        loadConversation(null);
        // Returning false lets the SDK pass the same messages on to other registered listeners.
        return false;
    }

    /**
     * 列表已由调用方 notifyItemRemoved，这里删数据并删掉 IM 会话
     */
    public void deleteConversation(int position, ConversationInfo info) {
        // Passes notify false because the caller has already animated the removal; a second
        // notifyItemRemoved would shift the wrong row.
        deleteConversation(info.getId(), info.isGroup(), false);
    }

    public void deleteConversation(String id, boolean isGroup) {
        // Passes notify true, so the provider itself calls notifyItemRemoved for the row it drops.
        deleteConversation(id, isGroup, true);
    }

    private void deleteConversation(String id, boolean isGroup, boolean notify) {
        if (mProvider != null) {
            mProvider.deleteConversation(id, isGroup, notify);
        }
        // The IM conversation is deleted even when no list has been loaded.
        TIMManager.getInstance().deleteConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
        notifyUnreadWatchers();
    }

    /**
     * 登出时清空已载入的会话（IM 里的会话不删）
     */
    public void clearConversation() {
        if (mProvider != null) {
            mProvider.clear();
        }
        notifyUnreadWatchers();
    }

    public void destroyConversation() {
        // After this, the next loadConversation or addUnreadWatcher registers the listener again
        // through listen().
        TIMManager.getInstance().removeMessageListener(this);
        mListening = false;
        mUnreadWatchers.clear();
        // The provider is dropped, so an adapter attached to the old one stops getting updates.
        // The next load creates a fresh provider.
        mProvider = null;
    }

    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        // Adding a watcher starts listening but loads nothing. The first count arrives after a
        // load, delete or clear.
        listen();
        // The same watcher added twice, as judged by equals, is kept only once.
        if (!mUnreadWatchers.contains(watcher)) {
            mUnreadWatchers.add(watcher);
        }
    }

    private void notifyUnreadWatchers() {
        // The total is the sum of unread counts over the loaded rows, or 0 before any load or
        // after destroy. Rows with 3, 0 and 5 give 8.
        int total = 0;
        if (mProvider != null) {
            for (ConversationInfo info : mProvider.getDataSource()) {
                total += info.getUnRead();
            }
        }
        for (MessageUnreadWatcher watcher : mUnreadWatchers) {
            watcher.updateUnread(total);
        }
    }

    /**
     * 总未读数变化
     */
    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }
}
