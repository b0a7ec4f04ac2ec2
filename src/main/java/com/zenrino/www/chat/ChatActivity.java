/*
 * Opens a one-to-one or group IM conversation screen. The conversation comes from a serialized
 * ChatInfo passed by start. When that extra is absent, it is built from the JSON "ext" field of a
 * Xiaomi push message. onCreate resolves it, fills a missing title from local group or contact
 * data, and hands it to the chat layout before the helper customizes that layout. onDestroy leaves
 * the chat and broadcasts that the native page has closed.
 */
package com.zenrino.www.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.zenrino.www.R;
import com.zenrino.www.activity.BaseActivity;
import com.zenrino.www.helper.ChatLayoutHelper;
import com.zenrino.www.widget.ChatLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.bean.IMPluginBeanUtil;
import com.tencent.qcloud.tim.uikit.bean.IMPushBean;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * 聊天界面：会话来自 "chatInfo"，或来自小米推送消息 "key_message" 的 ext（IMPushBean）
 */
public class ChatActivity extends BaseActivity {

    private ChatLayout mChatLayout;

    /**
     * 打开一个会话的聊天界面；只保留一个聊天界面
     */
    public static void start(Context context, TIMConversationType type, String id, String chatName) {
        // Any chat screen already in the stack is finished before the new one starts, so opening
        // chats through start leaves at most one of them open.
        if (ActivityUtils.isActivityExistsInStack(ChatActivity.class)) {
            ActivityUtils.finishActivity(ChatActivity.class);
        }
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(type);
        chatInfo.setId(id);
        chatInfo.setChatName(chatName);
        // ChatInfo travels as a Serializable extra under "chatInfo", the same key getChatInfo
        // reads first.
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatInfo", chatInfo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ChatInfo chatInfo = getChatInfo(getIntent());
        // Neither a ChatInfo extra nor a usable push payload was found, so the screen closes
        // before any view is set up.
        if (chatInfo == null) {
            finish();
            return;
        }
        // A ChatInfo built from a push never has a name, so this branch always runs for pushes;
        // start callers may also pass an empty name.
        if (TextUtils.isEmpty(chatInfo.getChatName())) {
            chatInfo.setChatName(findChatName(chatInfo));
        }

        TitleBarLayout titleBar = findViewById(R.id.chat_title_bar);
        titleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mChatLayout = findViewById(R.id.chat_layout);
        mChatLayout.initDefault();
        // 先设置会话，ChatLayoutHelper 需要据此判断管理员群
        mChatLayout.setChatInfo(chatInfo);
        // Must run after setChatInfo; in the other order the helper would not yet know which
        // conversation it is customizing.
        new ChatLayoutHelper(this).customizeChatLayout(mChatLayout);
    }

    private ChatInfo getChatInfo(Intent intent) {
        // The direct extra takes priority; the push message is read only when this is null.
        ChatInfo chatInfo = (ChatInfo) intent.getSerializableExtra("chatInfo");
        if (chatInfo != null) {
            return chatInfo;
        }
        MiPushMessage miPushMessage = (MiPushMessage) intent.getSerializableExtra("key_message");
        if (miPushMessage == null || miPushMessage.getExtra() == null) {
            return null;
        }
        // 与 XiaomiMsgReceiver 冷启动分支一致：convType 1 单聊，2 群聊，fromId 为对方或群ID
        String ext = miPushMessage.getExtra().get("ext");
        // A null result from the parse ends with getChatInfo returning null, and onCreate then
        // finishes the screen.
        IMPushBean imPushBean = JSON.parseObject(ext, IMPushBean.class);
        if (imPushBean == null) {
            return null;
        }
        chatInfo = new ChatInfo();
        // Only convType 1 and 2 are mapped; any other value leaves the type unset. Example:
        // convType 2 with fromId "g1" gives a Group ChatInfo with id "g1".
        if (imPushBean.getConvType() == 1) {
            chatInfo.setType(TIMConversationType.C2C);
        } else if (imPushBean.getConvType() == 2) {
            chatInfo.setType(TIMConversationType.Group);
        }
        chatInfo.setId(imPushBean.getFromId());
        return chatInfo;
    }

    /**
     * 未带名称时：单聊取通讯录姓名，群聊取本地群资料的群名，否则显示ID
     */
    private String findChatName(ChatInfo chatInfo) {
        if (chatInfo.getType() == TIMConversationType.Group) {
            // Group details are read synchronously from the IM SDK; a null result or an empty
            // group name falls through to the id.
            TIMGroupDetailInfo groupInfo = TIMGroupManager.getInstance().queryGroupInfo(chatInfo.getId());
            if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())) {
                return groupInfo.getGroupName();
            }
        } else {
            PersonsBean person = OrgDaoHelper.queryPerson(chatInfo.getId());
            if (person != null && !TextUtils.isEmpty(person.getName())) {
                return person.getName();
            }
        }
        // Both branches fall back to the id, so the title is not empty as long as the id is set.
        return chatInfo.getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early, before the layout was looked up.
        if (mChatLayout != null) {
            mChatLayout.exitChat();
        }
        // 通知 MUI：原生页面已关闭
        IMPluginBeanUtil.sendBroadcast(this);
    }
}
