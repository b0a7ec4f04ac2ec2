/*
 * Shows the saved record of a chat group or meeting in tabs: a member list, an optional video list
 * and a message history, all filled from one server request. onCreate reads the group id and type
 * from the intent, and initView then builds the fragments and tabs. setListener wires the back
 * button, and getData fetches the record and hands each part to its fragment. The type decides
 * both the tab set and the request path: type 2 adds a video tab, and type 1 uses the group path
 * while any other value uses the meetings path. The fragment fields are set in initView and used
 * in the response callback, so initView has to run before getData.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.zenrino.www.R;
import com.zenrino.www.adapter.MyBaseFragmentAdapter;
import com.zenrino.www.bean.MeetingRecordListBean;
import com.zenrino.www.bean.MemberBean;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.fragment.IMRecordFragment;
import com.zenrino.www.fragment.MemberListFragment;
import com.zenrino.www.fragment.VideoListFragment;
import com.zenrino.www.http.JsonCallback;
import com.zenrino.www.widget.tablayout.CustomTabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.bean.IMPluginBeanUtil;
import com.tencent.qcloud.tim.uikit.component.AudioSensorBinder;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

import java.util.ArrayList;
import java.util.List;

public class MeetingImRecordActivity extends BaseActivity {
    private TitleBarLayout mTblIM;
    private CustomTabLayout mTlTab;
    private ViewPager mVpPager;
    private IMRecordFragment imRecordFragment;
    private MemberListFragment memberListFragment;
    private VideoListFragment videoListFragment;
    private String groupId;// 群组id
    /**
     * Record kind read from the "type" extra; initView checks it against 2 and getData checks it
     * against 1, so both methods must agree on its meaning.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_record);
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("group_id");
            // A missing extra defaults to 1, which gives the two-tab layout and the group request
            // path.
            type = intent.getIntExtra("type", 1);
        }
        // Views and fragments must exist before getData starts, because its callback writes
        // straight into them.
        initView();
        setListener();
        getData();
    }

    protected void initView() {
        mTblIM = findViewById(R.id.tbl_im);
        mTlTab = findViewById(R.id.tl_tab);
        mVpPager = findViewById(R.id.vp_pager);

        mTblIM.getRightIcon().setVisibility(View.GONE);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(memberListFragment = MemberListFragment.newInstance());
        // With three pages, a limit of 3 keeps every page alive, so the video and record fragments
        // stay created while the user switches tabs.
        if (type == 2) {
            mVpPager.setOffscreenPageLimit(3);
            fragments.add(videoListFragment = VideoListFragment.newInstance());
        }
        fragments.add(imRecordFragment = IMRecordFragment.newInstance());

        MyBaseFragmentAdapter mAdapter = new MyBaseFragmentAdapter(getSupportFragmentManager(), fragments);
        mVpPager.setAdapter(mAdapter);
        mTlTab.setupWithViewPager(mVpPager);
        // Tab indexes follow the order the fragments were added: members at 0, then video at 1
        // only for type 2, and the message record last.
        mTlTab.getTabAt(0).setText(this.getResources().getString(R.string.im_join_members_title));
        if (type == 2) {
            mTlTab.getTabAt(1).setText(this.getResources().getString(R.string.video_record_title));
            mTlTab.getTabAt(2).setText(this.getResources().getString(R.string.im_record_title));
        } else {
            mTlTab.getTabAt(1).setText(this.getResources().getString(R.string.im_record_title));
        }
        mTlTab.getTabAt(0).select();
    }

    protected void setListener() {
        mTblIM.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new AudioSensorBinder(mContext);
    }

    protected void getData() {
        // Without a group id, no request is made and the tabs keep their empty state.
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        showLoading();
        StringBuilder stringBuilder = new StringBuilder();
        // For example, with type 1 and group id "g1" the URL becomes URL_IM_GROUPS +
        // "/g1/business/member_and_history_message"; with type 2 it becomes URL_MEETINGS +
        // "/g1/member_and_history_video_message".
        if (type == 1) {
            stringBuilder.append(ApiConstant.URL_IM_GROUPS);
            stringBuilder.append("/");
            stringBuilder.append(groupId);
            stringBuilder.append("/business/member_and_history_message");
        } else {
            stringBuilder.append(ApiConstant.URL_MEETINGS);
            stringBuilder.append("/");
            stringBuilder.append(groupId);
            stringBuilder.append("/member_and_history_video_message");
        }
        OkGo.<MeetingRecordListBean>get(stringBuilder.toString())
                .execute(new JsonCallback<MeetingRecordListBean>() {
                    @Override
                    public void onError(Response<MeetingRecordListBean> response) {
                        // The loading indicator is hidden only after the base callback has handled
                        // the error.
                        super.onError(response);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response<MeetingRecordListBean> response) {
                        hideLoading();
                        MeetingRecordListBean recordListBean = response.body();
                        if (recordListBean != null) {
                            // A non-success code or a missing data object shows the server's
                            // message as a toast and fills no fragment.
                            if (recordListBean.getCode() == ApiConstant.SUCCESS_CODE && recordListBean.getData() != null) {
                                List<MemberBean> memberBeans = recordListBean.getData().getMember();
                                // A null or empty member list leaves the member fragment as it
                                // was.
                                if (memberBeans != null && !memberBeans.isEmpty()) {
                                    memberListFragment.setAdapterData(memberBeans);
                                }
                                // videoListFragment is only created when type is 2 in initView, so
                                // this check keeps the call away from a null field.
                                if (type == 2) {
                                    mTblIM.setTitle(recordListBean.getData().getBeginTime(), ITitleBarLayout.POSITION.MIDDLE);
                                    videoListFragment.setVideoUrls(recordListBean.getData().getVideoUrl());
                                } else {
                                    mTblIM.setTitle(recordListBean.getData().getBeginTime(), ITitleBarLayout.POSITION.MIDDLE);
                                }
                                // The message record tab gets the file id for every type.
                                imRecordFragment.setFileId(recordListBean.getData().getFileId());
                            } else {
                                ToastUtils.showShort(recordListBean.getMsg());
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IMPluginBeanUtil.sendBroadcast(mContext);
    }
}
