/*
 * Hosts two tabs during a meeting: members and chat. The member tab is built from the room id,
 * creator flag and group id, and the chat tab gets all intent extras as its arguments. The member
 * tab title shows how many remote user configs the RemoteUserConfigHelper singleton holds. It is
 * set once in initView and again on each EventBus event whose action is "action_meeting_refresh",
 * delivered on the main thread. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenrino.www.R;
import com.zenrino.www.adapter.MyBaseFragmentAdapter;
import com.zenrino.www.fragment.MeetingChatFragment;
import com.zenrino.www.fragment.MeetingMemberFragment;
import com.zenrino.www.widget.remoteuser.RemoteUserConfigHelper;
import com.zenrino.www.widget.tablayout.CustomTabLayout;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.component.AudioSensorBinder;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会议成员管理，包括成员和聊天
 */
public class MeetingMemberManageActivity extends BaseActivity {
    private TitleBarLayout mTblMember;
    private CustomTabLayout mTlTab;
    private ViewPager mVpPager;
    /**
     * Read from the "creator" extra (false when absent) and passed to the member fragment.
     */
    private boolean creator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_member_manage);
        EventBus.getDefault().register(this);
        initView();
        setListener();
    }

    protected void initView() {
        mTblMember = findViewById(R.id.tbl_member);
        mTlTab = findViewById(R.id.tl_tab);
        mVpPager = findViewById(R.id.vp_pager);

        mTblMember.setTitle(getResources().getString(R.string.manage_member), ITitleBarLayout.POSITION.MIDDLE);
        mTblMember.getRightIcon().setVisibility(View.GONE);

        List<Fragment> fragments = new ArrayList<Fragment>();
        MeetingChatFragment meetingChatFragment = new MeetingChatFragment();
        // Empty defaults are used when there is no intent; getStringExtra can still yield null
        // when a key is missing.
        String roomId = "";
        String groupId = "";
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            roomId = intent.getStringExtra("room_id");
            creator = intent.getBooleanExtra("creator", false);
            groupId = intent.getStringExtra("group_id");
            // The chat fragment gets the whole extras bundle, so it sees the same room_id, creator
            // and group_id keys.
            meetingChatFragment.setArguments(bundle);
        }
        fragments.add(MeetingMemberFragment.newInstance(roomId, creator, groupId));
        fragments.add(meetingChatFragment);
        MyBaseFragmentAdapter mAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments);
        mVpPager.setAdapter(mAdapter);
        mTlTab.setupWithViewPager(mVpPager);
        // For example, three configs give the title "成员(3人)", and an empty list gives plain "成员".
        List remoteUserConfigs = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
        if (remoteUserConfigs.size() > 0) {
            mTlTab.getTabAt(0).setText("成员" + "(" + remoteUserConfigs.size() + "人)");
        } else {
            mTlTab.getTabAt(0).setText("成员");
        }
        mTlTab.getTabAt(1).setText("聊天");
        mTlTab.getTabAt(0).select();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingActionEvent(EventBean event) {
        if (event == null) {
            return;
        }
        // Events with any other action, or with a null action, are ignored.
        if ("action_meeting_refresh".equals(event.getAction())) {
            List remoteUserConfigs = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
            if (remoteUserConfigs.size() > 0) {
                mTlTab.getTabAt(0).setText("成员" + "(" + remoteUserConfigs.size() + "人)");
            } else {
                mTlTab.getTabAt(0).setText("成员");
            }
        }
    }

    protected void setListener() {
        mTblMember.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new AudioSensorBinder(mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the finished activity and keep calling
        // its handler.
        EventBus.getDefault().unregister(this);
    }
}
