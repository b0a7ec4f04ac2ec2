/*
 * Lists the IM groups the user has joined and opens a group chat when one is tapped. onCreate
 * wires up the title bar and the list, then asks the IM SDK for the group list. Both the success
 * and the error callback end in showGroups. showGroups hides the loading bar and switches between
 * the list and the empty view.
 */
package com.zenrino.www.contact;

import android.os.Bundle;
import android.view.View;

import com.zenrino.www.R;
import com.zenrino.www.activity.BaseActivity;
import com.zenrino.www.chat.ChatActivity;
import com.zenrino.www.utils.BncLog;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的群聊，点击进入群聊天
 */
public class GroupListActivity extends BaseActivity {

    private static final String TAG = GroupListActivity.class.getSimpleName();

    private ContactListView mContactListView;
    private View mLlEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        TitleBarLayout titleBar = findViewById(R.id.tbl_group_list);
        titleBar.setTitle(getString(R.string.group), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLlEmpty = findViewById(R.id.tv_group_list_empty);
        mContactListView = findViewById(R.id.group_list_view);
        mContactListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // The group item's nickname is passed as the chat title; if it is empty,
                // ChatActivity falls back to local group info or the id.
                ChatActivity.start(mContext, TIMConversationType.Group, contact.getId(), contact.getNickname());
            }
        });
        loadGroupList();
    }

    private void loadGroupList() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                BncLog.e(TAG, "getGroupList failed, code = " + code + ", desc = " + desc);
                // A failed request is shown the same way as having no groups: the empty view
                // appears, and the error only goes to the log.
                showGroups(new ArrayList<ContactItemBean>());
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                List<ContactItemBean> groups = new ArrayList<>();
                for (TIMGroupBaseInfo info : timGroupBaseInfos) {
                    // Each SDK group record is converted into a contact row so that the stock
                    // contact list can display it.
                    groups.add(new ContactItemBean().convertTIMGroupBaseInfo(info));
                }
                showGroups(groups);
            }
        });
    }

    private void showGroups(List<ContactItemBean> groups) {
        // Runs in both outcomes, so the loading bar does not stay visible after the request
        // returns.
        mContactListView.setLoadingBarGone();
        // Example: zero groups hides the list and shows the empty view; three groups set the data
        // source and hide the empty view.
        if (groups.isEmpty()) {
            mContactListView.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.VISIBLE);
        } else {
            mContactListView.setDataSource(groups);
            mContactListView.setVisibility(View.VISIBLE);
            mLlEmpty.setVisibility(View.GONE);
        }
    }
}
