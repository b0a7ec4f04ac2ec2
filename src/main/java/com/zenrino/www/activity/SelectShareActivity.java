/*
 * Lets the user pick up to nine persons or groups and sends each of them a custom IM message
 * describing a meeting room. onCreate reads the room and group ids from the intent, and init then
 * binds the views. init also loads the share list asynchronously and keeps mMembers in step with
 * row taps. The search row opens SearchActivity for a result, and onActivityResult marks the
 * returned contact as if it were tapped. The confirm button calls sendShareMsg, which builds a
 * JSON payload, sends it to groups at once and to single users through delayed tasks, and then
 * closes the screen.
 */
package com.zenrino.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.bean.MeetingShareBean;
import com.zenrino.www.constant.Constants;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;

import java.util.ArrayList;
import java.util.List;

public class SelectShareActivity extends BaseActivity {
    private static final String TAG = SelectShareActivity.class.getSimpleName();

    private LinearLayout mLlSearch;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private Button mBtnSure;
    private ContactListView mContactListView;
    private LinearLayout mLlEmpty;

    /**
     * Room and group ids from the intent go into the shared payload; either is null when its extra
     * is missing.
     */
    private String roomId;
    private String groupId;

    /**
     * Chosen receivers, persons or groups, capped at nine; the confirm button's enabled state and
     * count text follow its size.
     */
    private ArrayList<ContactItemBean> mMembers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_to_share);
        Intent intent = getIntent();
        if (intent != null) {
            roomId = intent.getStringExtra("room_id");
            groupId = intent.getStringExtra("group_id");
        }
        init();
    }

    private void init() {
        mLlSearch = findViewById(R.id.ll_search);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mBtnSure = findViewById(R.id.btn_sure);
        mLlEmpty = findViewById(R.id.ll_empty);

        mTvTitle.setText(getResources().getString(R.string.meeting_share_title));
        mBtnSure.setText(getResources().getString(R.string.sure));
        // The button stays disabled until something is selected.
        mBtnSure.setEnabled(false);

        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a repeated tap does not send the message twice.
                mBtnSure.setEnabled(false);
                sendShareMsg();
            }
        });

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLlSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened in private-only mode so a picked contact comes back as a result instead
                // of opening a profile page.
                Intent intent = new Intent(SelectShareActivity.this, SearchActivity.class);
                intent.putExtra("intentType", Constants.SearchType.TYPE_FOR_PRIVATE);
                startActivityForResult(intent, Constants.ActivityRequest.REQUEST_CODE_CONTACT);
            }
        });

        mContactListView = findViewById(R.id.group_create_member_list);
        // The share list loads asynchronously; an error and an empty list both show the empty
        // view.
        OrgDaoHelper.queryShareBean(new TIMValueCallBack<List<ContactItemBean>>() {
            @Override
            public void onError(int code, String desc) {
                mContactListView.setLoadingBarGone();
                mContactListView.setVisibility(View.GONE);
                mLlEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(List<ContactItemBean> list) {
                if (list == null || list.isEmpty()) {
                    mContactListView.setLoadingBarGone();
                    mContactListView.setVisibility(View.GONE);
                    mLlEmpty.setVisibility(View.VISIBLE);
                } else {
                    mContactListView.setDataSource(list);
                    mContactListView.setVisibility(View.VISIBLE);
                    mLlEmpty.setVisibility(View.GONE);
                }
            }
        });
        mContactListView.setShowCheckBox(true);
        mContactListView.setOnItemClickListener(new ContactListView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContactItemBean contact) {
                // A row reporting selected is added, and any other is removed; the cap is checked
                // before adding.
                if (contact.isSelected()) {
                    // At nine members the tapped row is deselected and redrawn, so a tenth pick
                    // never enters mMembers.
                    if (mMembers.size() >= 9) {
                        ToastUtils.showShort(
                            Utils.getApp().getString(R.string.select_member_number_count_limit));
                        ContactItemBean bean = mContactListView.getGroupData().get(position);
                        bean.setSelected(false);
                        // 设置后立马刷新数据
                        mContactListView.getAdapter().notifyItemChanged(position);
                        return;
                    } else {
                        mMembers.add(contact);
                        mBtnSure.setText(String.format(getResources().getString(R.string.sure_with_count),
                            mMembers.size()));
                        mBtnSure.setEnabled(true);
                    }
                } else {
                    // Walks backward so removing an index does not skip the next entry; every
                    // entry with this id is removed.
                    for (int i = mMembers.size() - 1; i >= 0; i--) {
                        if (mMembers.get(i).getId().equals(contact.getId())) {
                            mMembers.remove(i);
                        }
                    }
                    // With nothing left, the button returns to its plain label and is disabled.
                    if (mMembers.size() < 1) {
                        mBtnSure.setEnabled(false);
                        mBtnSure.setText(getResources().getString(R.string.sure));
                    } else {
                        mBtnSure.setText(String.format(getResources().getString(R.string.sure_with_count),
                            mMembers.size()));
                    }
                }

            }
        });
    }

    /**
     * Builds the meeting payload and sends one custom message to every selected receiver: groups
     * directly, single users through tasks queued on BackgroundTasks.
     */
    private void sendShareMsg() {
        Gson gson = new Gson();
        MeetingShareBean shareBean = new MeetingShareBean();
        shareBean.setmId(roomId);
        shareBean.setGroupId(groupId);
        shareBean.setVersion(4);
        shareBean.setTitle(String.format(Utils.getApp().getString(R.string.share_meeting_title), roomId));
        shareBean.setSubTitle(Utils.getApp().getString(R.string.share_meeting_subTitle));
        shareBean.setMenuTitle(Utils.getApp().getString(R.string.app_name));
        String customData = gson.toJson(shareBean);
        final TIMMessage shareMsg = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setDesc(shareBean.getTitle());
        // getBytes() without a charset uses the platform default encoding.
        customElem.setData(customData.getBytes());
        // The same message object is reused for every receiver below, and offline-push settings
        // are applied again before each send.
        shareMsg.addElement(customElem);
        ArrayList<ContactItemBean> receivers = new ArrayList<ContactItemBean>();
        for (ContactItemBean bean : mMembers) {
            if (bean.isGroup()) {
                // Group messages go out at once with no callback; a group whose conversation is
                // null is skipped.
                TIMConversation conversation =
                    TIMManager.getInstance().getConversation(TIMConversationType.Group,
                        bean.getId());
                if (conversation != null) {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setType(TIMConversationType.Group);
                    chatInfo.setChatName(bean.getNickname());
                    chatInfo.setId(bean.getId());
                    chatInfo.setMeetingChat(false);
                    MessageInfoUtil.setOfflinePushSettings(TIMManager.getInstance().getLoginUser(), shareMsg, chatInfo);
                    conversation.sendMessage(shareMsg, null);
                }
            } else {
                receivers.add(bean);
            }
        }
        if (!receivers.isEmpty()) {
            for (final ContactItemBean c2cUser : receivers) {
                // Each single-user send is posted in this loop with the same 50 ms delay, so they
                // run at about the same time rather than spaced apart.
                BackgroundTasks.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TIMConversation conversation =
                            TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                                c2cUser.getId());

                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setType(TIMConversationType.C2C);
                        chatInfo.setChatName(c2cUser.getNickname());
                        chatInfo.setId(c2cUser.getId());
                        chatInfo.setMeetingChat(false);
                        MessageInfoUtil.setOfflinePushSettings(TIMManager.getInstance().getLoginUser(), shareMsg, chatInfo);
                        conversation.sendMessage(shareMsg, new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int code, String desc) {
                                // A failure toasts the send-failed text followed by the SDK's
                                // description.
                                ToastUtils.showShort(Utils.getApp().getString(R.string.send_failed) + desc);
                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {

                            }
                        });
                    }
                }, 50);

            }
        }
        // The screen closes right away; it does not wait for the queued sends. A failed single
        // send toasts later.
        ToastUtils.showShort("已发送邀请");
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.ActivityRequest.REQUEST_CODE_CONTACT) {
            // SearchActivity returns the chosen ContactItemBean under "chatInfo".
            ContactItemBean bean = (ContactItemBean) data.getSerializableExtra("chatInfo");
            if (bean != null) {
                // A search pick counts like a tap (nine at most): every list row with the returned
                // id is marked, and the contact joins the receivers once.
                boolean isNew = true;
                // The returned bean is a different object from the list rows, so it is matched by
                // id.
                for (ContactItemBean m : mMembers) {
                    if (m.getId().equals(bean.getId())) {
                        isNew = false;
                    }
                }
                // The cap blocks only contacts not yet selected; re-picking a selected one just
                // marks its row again.
                if (isNew && mMembers.size() >= 9) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.select_member_number_count_limit));
                    return;
                }
                for (ContactItemBean b : mContactListView.getGroupData()) {
                    if (b.getId().equals(bean.getId())) {
                        b.setSelected(true);
                        if (isNew) {
                            // The list's own row object is stored, not the returned copy; if no
                            // row has this id, nothing is added.
                            mMembers.add(b);
                            isNew = false;
                        }
                    }
                }
                // The count text updates only when at least one member is selected.
                if (!mMembers.isEmpty()) {
                    mBtnSure.setText(String.format(getResources().getString(R.string.sure_with_count), mMembers.size()));
                    mBtnSure.setEnabled(true);
                }
                mContactListView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
