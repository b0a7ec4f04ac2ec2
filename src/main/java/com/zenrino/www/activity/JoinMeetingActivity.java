/*
 * Shows a join-meeting screen whose meeting number comes from a deep-link URI's "id" query
 * parameter or from a "room_id" extra, then runs a camera-then-microphone permission chain before
 * passing the number, parsed as an int, to MeetingServiceManager. roomId is the state shared by
 * every step: parseIntent writes it, initView and onNewIntent copy it into the input field, and
 * the join button overwrites it with the trimmed field text. When it is opened by URI while the IM
 * login check fails, the screen closes at once and hands the request to the launcher or mui side.
 * On destroy it sends an IM plugin broadcast unless a video room activity is still in the stack.
 */
package com.zenrino.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.helper.MeetingServiceManager;
import com.zenrino.www.utils.ToolUtil;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.bean.IMPluginBeanUtil;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;

import io.dcloud.PandoraEntryActivity;

public class JoinMeetingActivity extends BaseBncActivity {

    private static final String TAG = JoinMeetingActivity.class.getSimpleName();

    private EditText mEtMeetingNumber;
    private TextView mTvUserName;
    private Button mBtnJoinMeeting;
    private LinearLayout mLlMeetingNumber;
    private TitleBarLayout mTblJoinMeeting;
    private String userId;
    /**
     * Starts as an empty string so the isEmpty checks skip filling the field when nothing was
     * passed; a missing query parameter or extra can leave it null, which isEmpty also treats as
     * empty.
     */
    private String roomId = "";

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            parseIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // parseIntent may already have called finish here; the field is still refilled below
        // whenever roomId is non-empty.
        parseIntent(intent);
        //新的会议号填入输入框
        if (!TextUtils.isEmpty(roomId)) {
            mEtMeetingNumber.setText(roomId);
        }
        LogUtils.dTag(TAG, "----onNewIntent--->");
    }


    /**
     * Handles a URI launch and a plain launch differently: with a URI, roomId comes from the query
     * and the login and stack checks below may close this screen; without one, roomId is read from
     * the "room_id" extra.
     */
    private void parseIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // For example, a URI ending in "?id=123" gives roomId "123"; with no "id" parameter
            // roomId becomes null.
            roomId = uri.getQueryParameter("id");

            String uriStr =
                    "scheme : " + scheme + "\n" +
                            "host : " + host + "\n" +
                            "id : " + roomId + "\n";

            LogUtils.dTag(TAG, "-----uri----->" + uriStr);

            boolean isLogin = ToolUtil.checkIMLoginStatus();
            // Not logged in into IM: both branches end in finish, so this screen never stays open
            // in that state.
            if (!isLogin) {
                //首页是否在栈中
                boolean isContain = ActivityUtils.isActivityExistsInStack(PandoraEntryActivity.class);
                if (!isContain) {
                    // The pending join request is saved as JSON under "sp_mui_jump_plugin" before
                    // the launcher activity starts, so it can be picked up from storage once that
                    // home page exists.
                    PluginBean pluginBean = new PluginBean();
                    pluginBean.setAction("startMeeting");
                    pluginBean.setSubAction("join");
                    pluginBean.setId(roomId);
                    SPUtils.getInstance().put("sp_mui_jump_plugin", JSON.toJSONString(pluginBean));
                    ActivityUtils.startLauncherActivity();
                } else {
                    sendActionToMui();
                }
                finish();
            } else {
                //视频会议是否在栈中
                boolean isContain = ActivityUtils.isActivityExistsInStack(TRTCVideoRoomActivity.class);
                if (isContain) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.already_in_meeting_room));
                    ToolUtil.moveTaskToAndroidFront(mContext);
                    finish();
                }
            }
        } else {
            roomId = intent.getStringExtra("room_id");
        }
    }

    /**
     * 免登录 到 登录页面
     */
    private void sendActionToMui() {
        PluginBean pluginBean = new PluginBean();
        pluginBean.setAction("toLogin");
        Intent intent = new Intent();
        intent.setAction("com.zenrino.www.mui");
        intent.putExtra("intent_data", PluginBeanUtil.convertMuiProtocol(pluginBean));
        mContext.sendBroadcast(intent);
        ToolUtil.moveTaskToMuiFront(mContext);
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_join_meeting;
    }

    @Override
    protected void getData() {

    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initView() {

        mTblJoinMeeting = findViewById(R.id.tbl_join_meeting);
        mLlMeetingNumber = findViewById(R.id.ll_meeting_number);
        mEtMeetingNumber = findViewById(R.id.et_meeting_number);
        mTvUserName = findViewById(R.id.tv_user_name);
        mBtnJoinMeeting = findViewById(R.id.btn_join_meeting);

        mTblJoinMeeting.setTitle(getResources().getString(R.string.join_meeting), ITitleBarLayout.POSITION.MIDDLE);
        mTblJoinMeeting.getRightIcon().setVisibility(View.GONE);


        mEtMeetingNumber.requestFocus();

        userId = TIMManager.getInstance().getLoginUser();
        PersonsBean mine = OrgDaoHelper.queryPerson(userId);
        // Display name fallback: the org record's name, then the stored "accountName", then the
        // raw IM user id.
        if (mine != null) {
            mTvUserName.setText(mine.getName());
        } else {
            String accountName = SPUtils.getInstance().getString("accountName");
            if (TextUtils.isEmpty(accountName)) {
                mTvUserName.setText(userId);
            } else {
                mTvUserName.setText(accountName);
            }
        }


        if (!TextUtils.isEmpty(roomId)) {
            mEtMeetingNumber.setText(roomId);
        }
    }

    @Override
    protected void setListener() {
        mTblJoinMeeting.getLeftIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLlMeetingNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.showSoftInput(mContext);
            }
        });
        mBtnJoinMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text replaces any roomId from the intent; for example " 42 " becomes
                // "42".
                roomId = mEtMeetingNumber.getText().toString().trim();
                if (TextUtils.isEmpty(roomId)) {
                    ToastUtils.showShort("会议号不能为空");
                } else {
                    // Starts the permission chain; the microphone is requested only after the
                    // camera is granted.
                    showPermissionRequest(PermissionConstants.CAMERA);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideSoftInput(mContext);
        // The broadcast is skipped while a video room activity is in the stack.
        if (!ActivityUtils.isActivityExistsInStack(TRTCVideoRoomActivity.class)) {
            IMPluginBeanUtil.sendBroadcast(mContext);
        }
    }

    /**
     * Calls itself recursively: camera granted leads to a microphone request, and microphone
     * granted leads to the join. Any permission other than CAMERA is treated as the last step.
     */
    private void showPermissionRequest(String permission) {
        PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (PermissionConstants.CAMERA.equals(permission)) {
                    showPermissionRequest(PermissionConstants.MICROPHONE);
                } else {
                    try {
                        // The room number must parse as an int; anything else shows the format
                        // toast instead.
                        int roomNumber = Integer.parseInt(roomId);
                        MeetingServiceManager service = new MeetingServiceManager(mContext);
                        service.joinMeeting(roomNumber);
                    } catch (NumberFormatException e) {
                        ToastUtils.showShort("请输入正确的会议号");
                    }
                }
            }

            @Override
            public void onDenied() {
                // The denial dialog text depends on which step failed: camera, or otherwise record
                // audio.
                if (PermissionConstants.CAMERA.equals(permission)) {
                    showDenyDialog(Utils.getApp().getString(R.string.permission_camera_deny_title), Utils.getApp().getString(R.string.permission_camera_deny));
                } else {
                    showDenyDialog(Utils.getApp().getString(R.string.permission_record_audio_deny_title), Utils.getApp().getString(R.string.permission_record_audio_deny));
                }
            }
        }).request();

    }


    private void showDenyDialog(String title, String msg) {
        // A single-button alert whose cancel and confirm callbacks are both empty, so closing it
        // has no further effect.
        PopWindowUtil.buildAlertDialog(
                mContext,
                title,
                msg,
                Utils.getApp().getString(R.string.sure),
                new PopWindowUtil.EnsureListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void sure(Object s) {

                    }
                }).show();
    }
}
