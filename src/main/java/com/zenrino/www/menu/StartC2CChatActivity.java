/*
 * Shows a title bar and a contact list filled from OrgDaoHelper.queryAll passed through
 * convertOrgPersonWithoutSelf. Tapping a row opens a one-to-one chat with that contact's id and
 * nickname, and this screen then closes.
 */
package com.zenrino.www.menu;

import android.os.Bundle;
import android.view.View;

import com.zenrino.www.R;
import com.zenrino.www.activity.BaseActivity;
import com.zenrino.www.chat.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

/**
 * 发起会话：从通讯录（不含自己）选一人，进入单聊
 */
public class StartC2CChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_c2c_chat);
        TitleBarLayout titleBar = findViewById(R.id.tbl_start_c2c_chat);
        titleBar.setTitle(getString(R.string.start_conversation), ITitleBarLayout.POSITION.MIDDLE);
        // The only title-bar control that acts is the left icon, which closes the screen.
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ContactListView contactListView = findViewById(R.id.start_c2c_member_list);
        contactListView.setDataSource(OrgDaoHelper.convertOrgPersonWithoutSelf(OrgDaoHelper.queryAll()));
        contactListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                ChatActivity.start(mContext, TIMConversationType.C2C, contact.getId(), contact.getNickname());
                // Finishing after starting the chat takes this picker off the back stack, so going
                // back from the chat skips it.
                finish();
            }
        });
    }
}
