/*
 * Creates IM groups. createGroupChat builds creation parameters from a GroupInfo (type, name and
 * each member's account) and asks the group manager to create the group. On success it writes the
 * new ID back into the GroupInfo, posts a custom notice message into the group, and then reports
 * the ID. The notice names the creator by the contact name from the local store, falling back to
 * the login account.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊管理：建群
 */
public class GroupChatManagerKit {

    private static final String TAG = GroupChatManagerKit.class.getSimpleName();
    // 建群提示消息的数据，通知栏不提示它
    private static final String GROUP_CREATE = "group_create";

    /**
     * Created on the first getInstance call.
     */
    private static GroupChatManagerKit instance;

    public static GroupChatManagerKit getInstance() {
        if (instance == null) {
            instance = new GroupChatManagerKit();
        }
        return instance;
    }

    /**
     * 用 groupInfo 的类型、群名和成员建群（自己自动入群），成功回调新群ID
     */
    public void createGroupChat(final GroupInfo groupInfo, final IUIKitCallBack callBack) {
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam(groupInfo.getGroupType(), groupInfo.getGroupName());
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        // Each member contributes only its account; an empty member list still creates the group.
        for (GroupMemberInfo member : groupInfo.getMemberDetails()) {
            members.add(new TIMGroupMemberInfo(member.getAccount()));
        }
        param.setMembers(members);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess(String groupId) {
                // Stored before the notice and the callback, so the caller's GroupInfo already
                // holds the ID when onSuccess fires.
                groupInfo.setId(groupId);
                // Sent without waiting for the result; the callback reports success even if this
                // send fails.
                sendGroupCreated(groupId);
                callBack.onSuccess(groupId);
            }
        });
    }

    /**
     * 群里发一条建群提示，新群随之出现在各成员的会话列表中
     */
    private void sendGroupCreated(String groupId) {
        String loginUser = TIMManager.getInstance().getLoginUser();
        PersonsBean self = OrgDaoHelper.queryPerson(loginUser);
        // Example: login user "u1" with no stored contact, or with a contact whose name is empty,
        // gives the name "u1".
        String name = self != null && !TextUtils.isEmpty(self.getName()) ? self.getName() : loginUser;
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(GROUP_CREATE.getBytes());
        // The readable text goes into desc, filled in with the creator's name.
        elem.setDesc(Utils.getApp().getString(R.string.group_created, name));
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        // A null callback means the send result is ignored.
        TIMManager.getInstance().getConversation(TIMConversationType.Group, groupId).sendMessage(msg, null);
    }
}
