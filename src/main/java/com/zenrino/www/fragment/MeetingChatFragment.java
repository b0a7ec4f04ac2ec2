/*
 * Shows the meeting's IM group chat inside a fragment. In the base fragment's call order, the
 * layout is initialized, the "chatInfo" argument is read, the helper customizes the layout, and
 * only then is the conversation set. Destroying the view leaves the chat.
 */
package com.zenrino.www.fragment;

import android.os.Bundle;
import android.view.View;

import com.zenrino.www.R;
import com.zenrino.www.helper.ChatLayoutHelper;
import com.zenrino.www.widget.MeetingChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * 会议中的群聊（会议的 IM 群），参数 "chatInfo"
 */
public class MeetingChatFragment extends BaseAppFragment {

    private MeetingChatLayout mMeetingChatLayout;
    private ChatInfo mChatInfo;

    @Override
    protected int getCreateView() {
        return R.layout.fragment_meeting_chat;
    }

    @Override
    protected void initView(View view) {
        mMeetingChatLayout = view.findViewById(R.id.meeting_chat_layout);
        mMeetingChatLayout.initDefault();
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        // The fragment needs arguments that hold a serializable "chatInfo"; with no arguments
        // Bundle, getArguments returns null and this line throws.
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
    }

    @Override
    protected void setListener() {
        //自定义消息的绘制和“关联业务”按钮
        new ChatLayoutHelper(getActivity()).customizeMeetingChatLayout(mMeetingChatLayout);
    }

    @Override
    protected void getData() {
        mMeetingChatLayout.setChatInfo(mChatInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every newly created view calls setChatInfo again, so leaving the chat here is paired
        // with it.
        mMeetingChatLayout.exitChat();
    }
}
