/*
 * Group profile screen: reads the group id from the Intent, loads the group through
 * GroupInfoProvider and shows its name, member count and members. Member taps open a profile; the
 * search and invite entries add a GroupMemberSearchFragment whose picks open a profile or send an
 * invite, and a successful invite pops the fragment and reloads. mGroupInfo stays null until a
 * load succeeds, which search, invite and the chat title check.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.zenrino.www.R;
import com.zenrino.www.adapter.ContactSearchAdapter;
import com.zenrino.www.chat.ChatActivity;
import com.zenrino.www.contact.FriendProfileActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoProvider;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberSearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群资料：群名、成员列表、进入群聊、搜索成员、邀请成员
 */
public class GroupInfoActivity extends BaseActivity {

    private TitleBarLayout mTitleBar;
    private TextView mTvGroupName;
    private TextView mTvMemberCount;
    private ContactSearchAdapter mMemberAdapter;
    /**
     * Handed to the adapter once, then cleared and refilled in place so the adapter keeps the same
     * list.
     */
    private final List<ContactItemBean> mMembers = new ArrayList<>();

    private String mGroupId;
    /**
     * Null until loadGroupInfo succeeds, then replaced on each reload.
     */
    private GroupInfo mGroupInfo;
    private final GroupInfoProvider mProvider = new GroupInfoProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // A missing group_id extra leaves mGroupId null, and that is passed on unchanged to the
        // load and the chat.
        mGroupId = getIntent().getStringExtra("group_id");

        mTitleBar = findViewById(R.id.tbl_group_info);
        mTitleBar.getRightIcon().setVisibility(View.GONE);
        mTitleBar.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvGroupName = findViewById(R.id.tv_group_name);
        mTvMemberCount = findViewById(R.id.tv_group_member_count);

        RecyclerView rcvMembers = findViewById(R.id.rcv_group_members);
        rcvMembers.setLayoutManager(new LinearLayoutManager(this));
        mMemberAdapter = new ContactSearchAdapter(mMembers);
        mMemberAdapter.setOnItemClickListener(new ContactSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContactItemBean contact) {
                openProfile(contact);
            }

            @Override
            public void onMoreClick(int type) {
            }
        });
        rcvMembers.setAdapter(mMemberAdapter);

        findViewById(R.id.btn_group_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGroupChat();
            }
        });
        findViewById(R.id.ll_group_member_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberSearch(false);
            }
        });
        findViewById(R.id.ll_group_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMemberSearch(true);
            }
        });
        // Loading starts last so every view and the adapter exist before the callback fills them.
        loadGroupInfo();
    }

    private void loadGroupInfo() {
        mProvider.loadGroupInfo(mGroupId, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                mGroupInfo = (GroupInfo) data;
                showGroupInfo();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // On failure mGroupInfo keeps its old value, null on a first load, so search and
                // invite stay inert.
                ToastUtils.showShort(getString(R.string.group_info_failed) + errMsg);
            }
        });
    }

    private void showGroupInfo() {
        mTitleBar.setTitle(mGroupInfo.getGroupName(), ITitleBarLayout.POSITION.MIDDLE);
        mTvGroupName.setText(mGroupInfo.getGroupName());
        List<GroupMemberInfo> details = mGroupInfo.getMemberDetails();
        // The count is the size of the member details list, e.g. 12 entries formats
        // group_member_count with 12.
        mTvMemberCount.setText(getString(R.string.group_member_count, details.size()));
        // Clearing first keeps a reload after an invite from duplicating rows.
        mMembers.clear();
        // Each member becomes a ContactItemBean with the account as id, plus nickname and icon
        // URL, which is the type the adapter and profile screen take.
        for (GroupMemberInfo member : details) {
            ContactItemBean bean = new ContactItemBean();
            bean.setId(member.getAccount());
            bean.setNickname(member.getNickName());
            bean.setAvatarurl(member.getIconUrl());
            mMembers.add(bean);
        }
        mMemberAdapter.notifyDataSetChanged();
    }

    /**
     * invite 为 false 时搜索群成员，为 true 时从通讯录中选人邀请入群
     */
    private void showMemberSearch(final boolean invite) {
        // Before the first successful load there is nothing to hand the fragment, so taps are
        // ignored.
        if (mGroupInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        // The fragment gets the whole GroupInfo as a Serializable plus the invite flag.
        args.putSerializable("groupInfo", mGroupInfo);
        args.putBoolean("invite", invite);
        GroupMemberSearchFragment fragment = new GroupMemberSearchFragment();
        fragment.setArguments(args);
        fragment.setOnItemClickListener(new GroupMemberSearchFragment.OnItemClickListener() {
            @Override
            public void onItemClick(ContactItemBean contactItemBean) {
                if (invite) {
                    inviteMember(contactItemBean);
                } else {
                    openProfile(contactItemBean);
                }
            }
        });
        // Added rather than replaced, and put on the back stack, so Back or the later popBackStack
        // removes it and returns here.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_group_member_search, fragment)
                .addToBackStack(null)
                .commit();
    }

    private void inviteMember(ContactItemBean contact) {
        // One contact is invited at a time, wrapped in a one-element list.
        mProvider.inviteGroupMembers(Collections.singletonList(contact.getId()), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showShort(getString(R.string.invite_success));
                // Popping the search fragment and reloading makes the new member and count appear.
                getSupportFragmentManager().popBackStack();
                loadGroupInfo();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // On failure the fragment stays open so another person can be picked.
                ToastUtils.showShort(getString(R.string.invite_failed) + errMsg);
            }
        });
    }

    private void openProfile(ContactItemBean contact) {
        Intent intent = new Intent(mContext, FriendProfileActivity.class);
        // The profile screen receives the ContactItemBean under the extra key content.
        intent.putExtra("content", contact);
        startActivity(intent);
    }

    private void startGroupChat() {
        // While the group info has not loaded, the group id serves as the chat title.
        ChatActivity.start(mContext, TIMConversationType.Group, mGroupId,
                mGroupInfo != null ? mGroupInfo.getGroupName() : mGroupId);
    }
}
