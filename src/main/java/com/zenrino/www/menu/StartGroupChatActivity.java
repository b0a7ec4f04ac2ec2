/*
 * Lets the user tick contacts from the org list and creates an IM group from them, then opens that
 * group's chat. Each row tap updates mMembers from the row's own selected flag and refreshes the
 * confirm button's enabled state and count. The button runs createGroupChat, which builds a
 * GroupInfo whose name joins the caller's name with each member's name and hands it to
 * GroupChatManagerKit. mCreating blocks a second request while one is pending and is cleared only
 * on error, because success finishes the activity.
 */
package com.zenrino.www.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenrino.www.R;
import com.zenrino.www.activity.BaseActivity;
import com.zenrino.www.chat.ChatActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起群聊：勾选通讯录中的人（不含自己），创建群后进入群聊
 */
public class StartGroupChatActivity extends BaseActivity {

    // "type" 对应的 IM 群类型
    private static final String[] GROUP_TYPES = {"Private", "Public", "ChatRoom"};

    private Button mBtnSure;
    /**
     * Holds contacts in the order they were ticked, and that order also sets the order of names in
     * the group name.
     */
    private final List<ContactItemBean> mMembers = new ArrayList<>();
    /**
     * Index into GROUP_TYPES read from the "type" extra; with no extra it is 0, so the group is
     * "Private". Only values 0 to 2 index the array.
     */
    private int mGroupType;
    private boolean mCreating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_group_chat);
        mGroupType = getIntent().getIntExtra("type", 0);

        TitleBarLayout titleBar = findViewById(R.id.tbl_start_group_chat);
        titleBar.setTitle(getString(R.string.create_group_chat), ITitleBarLayout.POSITION.MIDDLE);
        titleBar.getRightIcon().setVisibility(View.GONE);
        titleBar.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSure = findViewById(R.id.btn_sure);
        // The button stays disabled until the first contact is ticked, so createGroupChat is not
        // reached with an empty mMembers.
        mBtnSure.setEnabled(false);
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupChat();
            }
        });

        ContactListView contactListView = findViewById(R.id.group_create_member_list);
        contactListView.setDataSource(OrgDaoHelper.convertOrgPersonWithoutSelf(OrgDaoHelper.queryAll()));
        contactListView.setShowCheckBox(true);
        contactListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // 勾选状态已由列表切换
                if (contact.isSelected()) {
                    mMembers.add(contact);
                } else {
                    // remove matches by equals, so an unticked contact leaves the list wherever it
                    // sat.
                    mMembers.remove(contact);
                }
                // Example: ticking two contacts enables the button and formats sure_with_count
                // with 2; unticking both disables it again and restores the plain sure text.
                mBtnSure.setEnabled(!mMembers.isEmpty());
                mBtnSure.setText(mMembers.isEmpty() ? getString(R.string.sure)
                        : String.format(getString(R.string.sure_with_count), mMembers.size()));
            }
        });
    }

    private void createGroupChat() {
        // 按钮在没有勾选时不可用；创建期间不重复创建
        if (mCreating) {
            return;
        }
        // 群名：自己的名字加上所选成员的名字
        String selfName = SPUtils.getInstance().getString("accountName");
        // Falls back to the IM login user id when no account name is saved or the saved one is
        // empty.
        StringBuilder groupName = new StringBuilder(TextUtils.isEmpty(selfName)
                ? TIMManager.getInstance().getLoginUser() : selfName);
        List<GroupMemberInfo> details = new ArrayList<>();
        for (ContactItemBean contact : mMembers) {
            GroupMemberInfo member = new GroupMemberInfo();
            member.setAccount(contact.getId());
            member.setNickName(contact.getNickname());
            member.setIconUrl(contact.getAvatarurl());
            details.add(member);
            // Members without a nickname appear by id. Example: own name A, member B and a member
            // with id x and no nickname give "A、B、x".
            groupName.append("、").append(TextUtils.isEmpty(contact.getNickname()) ? contact.getId() : contact.getNickname());
        }
        final GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGroupName(groupName.toString());
        groupInfo.setGroupType(GROUP_TYPES[mGroupType]);
        groupInfo.setMemberDetails(details);

        // Set before the async call. onError clears it so the user can retry; onSuccess leaves it
        // set because the screen finishes.
        mCreating = true;
        showLoading();
        GroupChatManagerKit.getInstance().createGroupChat(groupInfo, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                // The success data is cast to String and opened as the group conversation, titled
                // with the name built above.
                ChatActivity.start(mContext, TIMConversationType.Group, (String) data, groupInfo.getGroupName());
                finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                hideLoading();
                mCreating = false;
                ToastUtils.showShort(getString(R.string.create_group_failed) + errMsg);
            }
        });
    }
}
