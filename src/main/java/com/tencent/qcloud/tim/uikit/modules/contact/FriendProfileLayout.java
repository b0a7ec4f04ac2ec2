/*
 * Shows one contact's profile page from a ContactItemBean passed to initData: avatar, name,
 * optional phone and company lines, and two buttons. The buttons hand the current contact, or its
 * ID, to an OnButtonClickListener. initData can be called again to switch contacts, because it
 * sets every view's visibility on each call. After initData with no contact the buttons are hidden
 * and their handlers cannot be reached. setOnButtonClickListener must be called before the buttons
 * are tapped.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;

import java.util.Collections;
import java.util.List;

/**
 * 联系人资料：头像、姓名、手机、单位，"发消息"和"删除好友"按钮交给外部处理
 */
public class FriendProfileLayout extends LinearLayout {

    private ConversationIconView mAvatar;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvCompany;
    private Button mBtnChat;
    private Button mBtnDelete;
    private ContactItemBean mContact;
    private OnButtonClickListener mListener;

    public FriendProfileLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.friend_profile_layout, this);
        mAvatar = findViewById(R.id.friend_avatar);
        mTvName = findViewById(R.id.friend_name);
        mTvPhone = findViewById(R.id.friend_phone);
        mTvCompany = findViewById(R.id.friend_company);
        mBtnChat = findViewById(R.id.friend_btn_chat);
        mBtnDelete = findViewById(R.id.friend_btn_delete);
        mBtnChat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mContact at tap time, so it reflects the latest initData call.
                mListener.onStartConversationClick(mContact);
            }
        });
        mBtnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDeleteFriendClick(mContact.getId());
            }
        });
    }

    /**
     * data 为 ContactItemBean；为空时只显示默认头像，不显示按钮
     */
    public void initData(Object data) {
        // Any other type, including null, is treated as no contact.
        mContact = data instanceof ContactItemBean ? (ContactItemBean) data : null;
        if (mContact == null) {
            mAvatar.setIconUrls(null);
            mTvName.setText("");
            mTvPhone.setVisibility(GONE);
            mTvCompany.setVisibility(GONE);
            mBtnChat.setVisibility(GONE);
            mBtnDelete.setVisibility(GONE);
            return;
        }
        // Single-item list holding the avatar URL, which may itself be null.
        mAvatar.setIconUrls(Collections.<Object>singletonList(mContact.getAvatarurl()));
        // 没有备注来源，名称取昵称，没有时取ID
        mTvName.setText(TextUtils.isEmpty(mContact.getNickname()) ? mContact.getId() : mContact.getNickname());

        // An empty or null phone hides the line; otherwise the number is formatted through the
        // profile_phone string resource.
        if (TextUtils.isEmpty(mContact.getPhone())) {
            mTvPhone.setVisibility(GONE);
        } else {
            mTvPhone.setVisibility(VISIBLE);
            mTvPhone.setText(getContext().getString(R.string.profile_phone, mContact.getPhone()));
        }
        List<String> companies = mContact.getCompanyNames();
        if (companies == null || companies.isEmpty()) {
            mTvCompany.setVisibility(GONE);
        } else {
            mTvCompany.setVisibility(VISIBLE);
            // Names are joined with "、": for example, A and B become "A、B".
            mTvCompany.setText(getContext().getString(R.string.profile_company, TextUtils.join("、", companies)));
        }
        mBtnChat.setVisibility(VISIBLE);
        mBtnDelete.setVisibility(VISIBLE);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnButtonClickListener {
        void onStartConversationClick(ContactItemBean contact);

        void onDeleteFriendClick(String id);
    }
}
