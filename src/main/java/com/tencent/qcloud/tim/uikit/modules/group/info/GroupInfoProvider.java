/*
 * Loads a group in three chained asynchronous steps: group details, then the member list, then
 * member profiles through ConversationManagerKit.loadProfiles. Each member's name and avatar are
 * merged from the group card, the local directory and the IM profile. The last loaded group is
 * kept in mGroupInfo, which inviteGroupMembers reads, so a load must succeed first. applyJoinGroup
 * is independent of the stored group.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群资料：载入群信息和成员（姓名、头像），邀请入群，申请入群
 */
public class GroupInfoProvider {

    private static final String TAG = GroupInfoProvider.class.getSimpleName();

    /**
     * Set only after a complete successful load. inviteGroupMembers reads its ID, so inviting
     * before any load throws NullPointerException.
     */
    private GroupInfo mGroupInfo;

    /**
     * 成功回调 GroupInfo（含成员）
     */
    public void loadGroupInfo(final String groupId, final IUIKitCallBack callBack) {
        // callBack must be non-null. An error in the group or member request goes to onError, and
        // no partial GroupInfo is delivered.
        TIMGroupManager.getInstance().getGroupInfo(Collections.singletonList(groupId), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> results) {
                GroupInfo info = new GroupInfo();
                info.setId(groupId);
                // An empty result leaves the name null but still goes on to load members.
                if (!results.isEmpty()) {
                    info.setGroupName(results.get(0).getGroupName());
                }
                loadGroupMembers(info, callBack);
            }
        });
    }

    private void loadGroupMembers(final GroupInfo info, final IUIKitCallBack callBack) {
        TIMGroupManager.getInstance().getGroupMembers(info.getId(), new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess(final List<TIMGroupMemberInfo> members) {
                final Map<String, TIMUserProfile> profiles = new HashMap<>();
                List<String> ids = new ArrayList<>();
                for (TIMGroupMemberInfo member : members) {
                    ids.add(member.getUser());
                }
                // loadProfiles runs its next step even when the profile request fails. Members are
                // still listed, with names taken from the card, the directory or the account.
                ConversationManagerKit.loadProfiles(ids, profiles, new Runnable() {
                    @Override
                    public void run() {
                        setMembers(info, members, profiles, callBack);
                    }
                });
            }
        });
    }

    /**
     * 名称：群名片 > 通讯录姓名 > IM 昵称 > 账号；头像：通讯录头像 > IM 头像
     */
    private void setMembers(GroupInfo info, List<TIMGroupMemberInfo> members, Map<String, TIMUserProfile> profiles,
                            IUIKitCallBack callBack) {
        List<GroupMemberInfo> details = new ArrayList<>();
        for (TIMGroupMemberInfo member : members) {
            TIMUserProfile profile = profiles.get(member.getUser());
            PersonsBean person = OrgDaoHelper.queryPerson(member.getUser());
            String name = member.getNameCard();
            if (TextUtils.isEmpty(name) && person != null) {
                name = person.getName();
            }
            if (TextUtils.isEmpty(name) && profile != null) {
                name = profile.getNickName();
            }
            // The avatar ignores the group card. A directory entry with an empty head URL and a
            // profile face URL uses the profile URL. With neither, the icon stays null.
            String icon = person != null ? person.getHeadUrl() : null;
            if (TextUtils.isEmpty(icon) && profile != null) {
                icon = profile.getFaceUrl();
            }
            GroupMemberInfo detail = new GroupMemberInfo();
            detail.setAccount(member.getUser());
            // With no card, directory name or nickname, member "u7" is shown as "u7".
            detail.setNickName(TextUtils.isEmpty(name) ? member.getUser() : name);
            detail.setIconUrl(icon);
            details.add(detail);
        }
        info.setMemberDetails(details);
        // Stored before the callback, so its handler can call inviteGroupMembers straight away.
        mGroupInfo = info;
        callBack.onSuccess(info);
    }

    /**
     * 邀请进已载入的群，成功回调邀请的账号
     */
    public void inviteGroupMembers(final List<String> accounts, final IUIKitCallBack callBack) {
        TIMGroupManager.getInstance().inviteGroupMember(mGroupInfo.getId(), accounts, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess() {
                // Success reports the accounts list as passed in, not a per-account result.
                callBack.onSuccess(accounts);
            }
        });
    }

    /**
     * callBack 可为 null
     */
    public void applyJoinGroup(final String groupId, String reason, final IUIKitCallBack callBack) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reason, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callBack != null) {
                    callBack.onError(TAG, code, desc);
                }
            }

            @Override
            public void onSuccess() {
                // Success reports the group ID that was applied for.
                if (callBack != null) {
                    callBack.onSuccess(groupId);
                }
            }
        });
    }
}
