/*
 * Shows a contact profile built from the serializable "content" extra. Starting a conversation
 * first closes any open ChatActivity. It then builds a one-to-one ChatInfo whose name prefers the
 * remark, then the nickname, then the id, and launches ChatActivity with it under CHAT_INFO. The
 * delete-friend callback starts MainActivity.
 */
package com.zenrino.www.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.zenrino.www.R;
import com.zenrino.www.activity.BaseActivity;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.chat.ChatActivity;
import com.zenrino.www.constant.Constants;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout;

public class FriendProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_friend_profile_activity);
        FriendProfileLayout layout = findViewById(R.id.friend_profile);
        // Whatever object the caller put under "content" is passed to initData unchanged, so the
        // launching code must use this same key.
        layout.initData(getIntent().getSerializableExtra("content"));
        layout.setOnButtonClickListener(new FriendProfileLayout.OnButtonClickListener() {
            @Override
            public void onStartConversationClick(ContactItemBean contact) {
                // Closing the existing chat first leaves a single ChatActivity on the stack once
                // the new one starts.
                if (ActivityUtils.isActivityExistsInStack(ChatActivity.class)){
                    ActivityUtils.finishActivity(ChatActivity.class);
                }

                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(TIMConversationType.C2C);
                chatInfo.setId(contact.getId());
                // TextUtils.isEmpty treats null and "" alike. With remark "" and nickname "Ann",
                // the name is "Ann". With both empty, it falls back to the id.
                String showName = contact.getId();
                if (!TextUtils.isEmpty(contact.getRemark())) {
                    showName = contact.getRemark();
                } else if (!TextUtils.isEmpty(contact.getNickname())) {
                    showName = contact.getNickname();
                }
                chatInfo.setChatName(showName);

                // mContext comes from BaseActivity and serves as both the intent context and the
                // starter.
                Intent chatIntent = new Intent(mContext, ChatActivity.class);
                chatIntent.putExtra(Constants.CHAT_INFO, chatInfo);
                mContext.startActivity(chatIntent);
            }

            @Override
            public void onDeleteFriendClick(String id) {
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);

            }
        });

    }


}
