/*
 * Runs a video meeting room on the TRTC SDK. It reads room and user settings from the launching
 * intent, builds a TRTCCloudManager and a TRTCRemoteUserManager, enters the room, then answers SDK
 * callbacks by allocating, updating and recycling views in TRTCVideoLayoutManager. Local
 * microphone, camera and screen-share state lives in the shared AudioConfig and VideoConfig from
 * ConfigHelper, and each participant's audio and video flags live in RemoteUserConfigHelper. A
 * local change is written to both and broadcast as a JSON MeetingMsgBean custom message; incoming
 * custom messages and EventBus control events drive remote mute and video changes. After entry a
 * HandlerThread counts elapsed seconds, and the preference flag sp_meeting_video_open carries the
 * camera state across pauses.
 */
package com.zenrino.www.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.bean.AudioConfig;
import com.zenrino.www.bean.CreateMeetingBean;
import com.zenrino.www.bean.MeetingMsgBean;
import com.zenrino.www.bean.VideoConfig;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.constant.Constants;
import com.zenrino.www.customcapture.TestRenderVideoFrame;
import com.zenrino.www.customcapture.TestSendCustomData;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.helper.ConfigHelper;
import com.zenrino.www.helper.MeetingServiceManager;
import com.zenrino.www.helper.TRTCCloudManager;
import com.zenrino.www.helper.TRTCCloudManagerListener;
import com.zenrino.www.helper.TRTCDialog;
import com.zenrino.www.http.JsonCallback;
import com.zenrino.www.utils.ToolUtil;
import com.zenrino.www.widget.BaseFloatingView;
import com.zenrino.www.widget.remoteuser.RemoteUserConfig;
import com.zenrino.www.widget.remoteuser.RemoteUserConfigHelper;
import com.zenrino.www.widget.remoteuser.TRTCRemoteUserManager;
import com.zenrino.www.widget.videolayout.TRTCVideoLayoutManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfoProvider;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the listener interfaces of both managers and of the live player, so SDK callbacks
 * land on this activity. Every button click goes through the single onClick dispatcher.
 */
public class TRTCVideoRoomActivity extends AppCompatActivity implements View.OnClickListener, TRTCCloudManagerListener, TRTCCloudManager.IView, TRTCRemoteUserManager.IView, ITXLivePlayListener {
    private static final String TAG = "TRTCVideoRoomActivity";

    /**
     * Created in initTRTCSDK and used by most actions, so anything that calls it must run after
     * onCreate has reached initTRTCSDK.
     */
    private TRTCCloudManager mTRTCCloudManager;
    private TRTCRemoteUserManager mTRTCRemoteUserManager;

    /**
     * Built once in onCreate from intent extras. Its roomId is reused for the title, the join and
     * stop requests, the share links and the extras passed to other pages.
     */
    private TRTCCloudDef.TRTCParams mTRTCParams;

    private Handler mMainHandler;
    private ProgressDialog mLoadingDialog;


    /**
     * Intent extra keys read by onCreate. KEY_ROOM_ID, KEY_GROUP_ID and KEY_CREATOR are also
     * written when this screen opens the member and share pages; the room id then goes as a
     * string, not an int.
     */
    public static final String KEY_SDK_APP_ID = "sdk_app_id";
    public static final String KEY_APP_SCENE = "app_scene";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_SIG = "user_sig";
    public static final String KEY_ROOM_ID = "room_id";
    public static final String KEY_ROLE = "role";
    public static final String KEY_CUSTOM_CAPTURE = "custom_capture";
    public static final String KEY_SCREEN_CAPTURE = "screen_capture";
    public static final String KEY_AUDIO_VOLUME_TYPE = "auto_audio_volumeType";
    public static final String KEY_AUDIO_EARPIECEMODE = "EarpieceMode";
    public static final String KEY_RECEIVED_VIDEO = "auto_received_video";
    public static final String KEY_RECEIVED_AUDIO = "auto_received_audio";
    /**
     * Read only in initCustomCapture, so it matters only when KEY_CUSTOM_CAPTURE was passed as
     * true.
     */
    public static final String KEY_VIDEO_FILE_PATH = "file_path";
    public static final String KEY_GROUP_ID = "group_id";
    //群主
    public static final String KEY_CREATOR = "creator";
    /**
     * Defaults to true. When the launcher passes false, onDestroy opens the main activity after
     * the room has been left.
     */
    public static final String KEY_FROM_PAGE = "from_page";

    private RelativeLayout mRlTitle;
    private ImageView mIvVoice, mIvSwitch;
    private TextView mTvTitle, mTvTitleRight, mTvTimeDuration;

    private LinearLayout mLlBottom;
    private LinearLayout mRlMute;
    private ImageView mIvMute;
    private TextView mTvMute;
    private LinearLayout mRlVideo;
    private ImageView mIvVideo;
    private TextView mTvVideo;
    private LinearLayout mRlShare;
    private ImageView mIvShare;
    private TextView mTvShare;
    private LinearLayout mRlMember;
    private ImageView mIvMember;
    private TextView mTvMember;
    private LinearLayout mRlMore;
    private ImageView mIvMore;
    private TextView mTvMore;

    private ImageButton mIbMuteSelf;
    private FrameLayout mFlLinkLoading;
    private ImageView mIvLinkLoading;

    //是否录屏
    private boolean mIsScreenCapture = false;
    //是否禁视频录屏
    private boolean mIsScreenCapturePause = false;
    //是否听筒模式
    private boolean mIsAudioEarpieceMode = false;
    //是否开启本地预览
    private boolean mIsLocalPreview = false;

    /**
     * True when the local user owns the meeting. It picks the stop-meeting confirmation text,
     * makes entry failure and the 40-minute limit call stopMeeting, and makes this client send
     * TYPE_CREATOR and mute-all messages to users who enter.
     */
    private boolean creator;

    /**
     * Both dialogs are built on first use and kept; later calls only show the stored instance
     * again.
     */
    private AlertDialog mDialog;
    private AlertDialog mShareDialog;
    private Activity mContext;

    private boolean mFromAndroid;
    /**
     * Seconds since room entry. It is incremented on the timer thread and read on the UI thread
     * when formatted.
     */
    private int mTimeCount;
    private Handler mTimeHandler;
    /**
     * Non-null while the timer loop is scheduled; showTimeCount checks it to avoid a second loop,
     * and stopTimeCount resets it.
     */
    private Runnable mTimeRunnable;
    private HandlerThread mTimeHandlerThread;

    /**
     * IM group that onEnterRoom applies to join; the member and share pages receive the same id.
     */
    private String groupId;
    private String mVideoFilePath;
    /**
     * Profile of the local participant. Its identifier keys the local entry in
     * RemoteUserConfigHelper and the local slot in the video layout, and it is compared with
     * message receivers to decide whether a command targets this user.
     */
    private PersonsBean personsBean;
    private GroupInfoProvider provider;

    /**
     * Overlay view shown while screen sharing. It is inflated in startScreenCapture and nulled in
     * hideFloatingWindow.
     */
    private View mFloatingWindow;

    /**
     * Tracks whether the title and bottom bars are on screen. Both toggle paths flip it together
     * with showOrHideActionBar.
     */
    private boolean mIsActionBarShown = true;

    /**
     * Reads every intent extra into fields before building anything, because initView needs
     * personsBean and initTRTCSDK needs mTRTCParams, mAppScene and the receive flags. The later
     * order also matters: initListener uses the layout found by initView, and getData enters the
     * room through the manager created in initTRTCSDK.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mContext=this;
        // Keeps the screen awake and full screen for the call. The title feature request has to
        // come before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_trtc_video_room);

        Intent intent = getIntent();
        // 业务账号信息
        mAppScene = intent.getIntExtra(KEY_APP_SCENE, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // A missing app id or room id falls back to 0, and a missing role falls back to anchor.
        // The role later decides whether enterRoom starts the camera and microphone.
        int sdkAppId = intent.getIntExtra(KEY_SDK_APP_ID, 0);
        int roomId = intent.getIntExtra(KEY_ROOM_ID, 0);
        String userId = intent.getStringExtra(KEY_USER_ID);
        groupId=intent.getStringExtra(KEY_GROUP_ID);
        creator = intent.getBooleanExtra(KEY_CREATOR, false);
        String userSig = intent.getStringExtra(KEY_USER_SIG);
        int role = intent.getIntExtra(KEY_ROLE, TRTCCloudDef.TRTCRoleAnchor);

        mIsCustomCaptureAndRender = intent.getBooleanExtra(KEY_CUSTOM_CAPTURE, false);
        mIsScreenCapture = intent.getBooleanExtra(KEY_SCREEN_CAPTURE, false);
        mReceivedVideo = intent.getBooleanExtra(KEY_RECEIVED_VIDEO, true);
        mReceivedAudio = intent.getBooleanExtra(KEY_RECEIVED_AUDIO, true);
        mFromAndroid=intent.getBooleanExtra(KEY_FROM_PAGE,true);

        mVolumeType = intent.getIntExtra(KEY_AUDIO_VOLUME_TYPE, 0);
        mIsAudioEarpieceMode = intent.getBooleanExtra(KEY_AUDIO_EARPIECEMODE, false);

        Log.d(TAG, "onCreate, intent.getIntExtra  mVolumeType " + mVolumeType);

        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        // VideoConfig is a process-wide singleton, so the mix flag is reset on each entry rather
        // than inherited from an earlier room.
        videoConfig.setCurIsMix(false);

        // 设置房间参数
        mTRTCParams = new TRTCCloudDef.TRTCParams(sdkAppId, userId, userSig, roomId, "", "");
        mTRTCParams.role = role;

        // Prefers the organisation record for the local user. When none exists, a minimal bean is
        // built from the user id, named after the saved account name if one was stored, so later
        // code always has an identifier to work with.
        personsBean = OrgDaoHelper.queryPerson(mTRTCParams.userId);
        if(personsBean==null){
            personsBean = new PersonsBean();
            personsBean.setIdentifier(mTRTCParams.userId);
            String accountName=SPUtils.getInstance().getString("accountName");
            if(!TextUtils.isEmpty(accountName)){
                personsBean.setName(accountName);
            }
        }

        initView();
        initListener();
        initTRTCSDK();
        // Registered only after the managers exist, because onMeetingActionEvent calls into
        // mTRTCCloudManager.
        EventBus.getDefault().register(this);
        getData();
    }

    /**
     * Binds views only. The self name label falls back to the identifier when the profile has no
     * name, which is why personsBean must already be set.
     */
    protected void initView() {
        mTRTCVideoLayout = findViewById(R.id.trtc_video_view_layout);
        mRlTitle = findViewById(R.id.rl_title);
        mIvVoice = findViewById(R.id.iv_voice);
        mIvSwitch = findViewById(R.id.iv_switch);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTimeDuration = findViewById(R.id.tv_time_duration);
        mTvTitleRight = findViewById(R.id.tv_title_right);

        mLlBottom = findViewById(R.id.ll_bottom);
        mRlMute = findViewById(R.id.rl_mute);
        mIvMute = findViewById(R.id.iv_mute);
        mTvMute = findViewById(R.id.tv_mute);
        mRlVideo = findViewById(R.id.rl_video);
        mIvVideo = findViewById(R.id.iv_video);
        mTvVideo = findViewById(R.id.tv_video);
        mRlShare = findViewById(R.id.rl_share);
        mIvShare = findViewById(R.id.iv_share);
        mTvShare = findViewById(R.id.tv_share);
        mRlMember = findViewById(R.id.rl_member);
        mIvMember = findViewById(R.id.iv_member);
        mTvMember = findViewById(R.id.tv_member);
        mRlMore = findViewById(R.id.rl_more);
        mIvMore = findViewById(R.id.iv_more);
        mTvMore = findViewById(R.id.tv_more);

        mIbMuteSelf = findViewById(R.id.ib_mute_self);
        mFlLinkLoading = findViewById(R.id.fl_link_loading);
        mIvLinkLoading = findViewById(R.id.iv_link_loading);

        mRlNoVideoSelf = findViewById(R.id.rl_no_video_self);
        mIvAvatarSelf = findViewById(R.id.ivAvatar_self);
        mTvUserNameSelf = findViewById(R.id.tv_user_name_self);
        mIvMuteStateSelf = findViewById(R.id.iv_mute_state_self);
        mTvUserNameSelf.setText(TextUtils.isEmpty(personsBean.getName()) ? personsBean.getIdentifier() : personsBean.getName());
    }

    protected void initListener() {
        mTvTitleRight.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);
        mRlMute.setOnClickListener(this);
        mRlVideo.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        mRlMember.setOnClickListener(this);
        mRlMore.setOnClickListener(this);
        mIbMuteSelf.setOnClickListener(this);

        // The layout manager fires these callbacks while a single user fills the screen. A tap
        // toggles the bars the same way the touch listener does, and the full-video callback
        // retargets the self overlay.
        mTRTCVideoLayout.setOnChangeFullVideoMode(new TRTCVideoLayoutManager.onFullVideoModeListener() {
            /**
             * 当显示单人大画面的时候切换画面状态(显示或隐藏工具栏)
             */
            @Override
            public void onChangeFullVideoMode() {
                // The flag always ends up opposite to its previous value and matches the direction
                // passed to showOrHideActionBar.
                if (mIsActionBarShown) {
                    mIsActionBarShown = false;
                    showOrHideActionBar(false);
                } else {
                    showOrHideActionBar(true);
                    mIsActionBarShown = true;
                }
            }

            @Override
            public void onFullVideoUser(String userId) {
                // Reuses the self overlay (avatar, name and mute icon) for whichever participant
                // is shown full screen. The floating mute button is visible only when that
                // participant is the local user, and user ids missing from the registry are
                // ignored.
                RemoteUserConfig remoteUser = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
                if (remoteUser != null) {
                    if (!remoteUser.getUserProfile().getIdentifier().equals(mTRTCParams.userId)) {
                        mIbMuteSelf.setVisibility(View.GONE);
                    } else {
                        mIbMuteSelf.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(remoteUser.getUserProfile().getFaceUrl())) {
                        GlideEngine.loadCornerImage(mIvAvatarSelf, remoteUser.getUserProfile().getFaceUrl());
                    } else {
                        mIvAvatarSelf.setImageResource(R.drawable.default_head);
                    }

                    mTvUserNameSelf.setText(TextUtils.isEmpty(remoteUser.getUserProfile().getNickName()) ? remoteUser.getUserProfile().getIdentifier() : remoteUser.getUserProfile().getNickName());
                    // The avatar placeholder appears only when that user's video is off, and only
                    // in that case is its small mute icon refreshed from the audio flag.
                    if (remoteUser.isEnableVideo()) {
                        mRlNoVideoSelf.setVisibility(View.GONE);
                    } else {
                        mRlNoVideoSelf.setVisibility(View.VISIBLE);
                        mIvMuteStateSelf.setImageResource(remoteUser.isEnableAudio() ? R.drawable.ic_voice_meeting_small : R.drawable.ic_meeting_voice_disable_small);
                    }
                }

            }
        });

        mTRTCVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN inside the middle band toggles the bars; touches within 180 px
                // of the top or bottom edge are ignored. On a 1920 px tall screen the band is y
                // between 180 and 1740 exclusive.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float eventY = event.getY();
                    if (eventY < ScreenUtil.getScreenHeight(mContext) - 180 && eventY > 180f) {

                        if (mIsActionBarShown) {
                            mIsActionBarShown = false;
                            showOrHideActionBar(false);
                        } else {
                            showOrHideActionBar(true);
                            mIsActionBarShown = true;
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the video views underneath still
                // get it.
                return false;
            }
        });


    }

    /**
     * 获取数据 初始化数据
     */
    protected void getData() {
        // Masking with 0xFFFFFFFFL prints roomId as an unsigned 32-bit value, so an id held as -1
        // is shown as 4294967295.
        mTvTitle.setText(String.valueOf(((long) mTRTCParams.roomId & 0xFFFFFFFFL)));

        // Empties the shared participant registry before entering. addSelf and the remote-user
        // callbacks then fill it again for this room.
        RemoteUserConfigHelper.getInstance().clear();

        mTRTCVideoLayout.setMySelfUserId(mTRTCParams.userId);

        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage("切换中");
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mMainHandler = new Handler();

        // Custom capture objects must exist before enterRoom, because startLocalPreview starts
        // mCustomCapture and hands mCustomRender to the manager.
        if (mIsCustomCaptureAndRender) {
            //初始化自定义视频采集
            initCustomCapture();
        }
        enterRoom();
    }

    private void initCustomCapture() {
        //获取自定义采集视频文件路径
        Intent intent = getIntent();
        mVideoFilePath = intent.getStringExtra(KEY_VIDEO_FILE_PATH);

        //设置自定义视频采集参数
        mCustomCapture = new TestSendCustomData(this, mVideoFilePath, true);

        // Renders the local user's big stream. startLocalPreview later gives it a TextureView to
        // draw into.
        mCustomRender = new TestRenderVideoFrame(mTRTCParams.userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);

    }


    /**
     * 进入房间
     */
    private void enterRoom() {
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();

        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        mTRTCCloudManager.setSystemVolumeType(mVolumeType);
        // Anchors start the preview and microphone and mark audio, video and publishing as
        // enabled. Any other role marks all three disabled and starts nothing. addSelf then
        // records these same flags for the local participant.
        if (mTRTCParams.role == TRTCCloudDef.TRTCRoleAnchor) {
            startLocalPreview();
            videoConfig.setEnableVideo(true);
            videoConfig.setPublishVideo(true);
            mTRTCCloudManager.startLocalAudio();
            audioConfig.setEnableAudio(true);
        } else {
            videoConfig.setEnableVideo(false);
            audioConfig.setEnableAudio(false);
            videoConfig.setPublishVideo(false);
        }
        mTRTCCloudManager.enableEarMonitoring(audioConfig.isEnableEarMonitoring());
        // Entry is requested after local capture is set up. The result arrives asynchronously in
        // onEnterRoom.
        mTRTCCloudManager.enterRoom();

        //本次进入房间的 机构成员信息
        addSelf(audioConfig.isEnableAudio(),videoConfig.isEnableVideo());
    }


    /**
     * 退出房间
     */
    private void exitRoom() {
        // Clearing the preference means a later onResume will not reopen the camera.
        // stopLocalPreview also ends an active screen capture.
        SPUtils.getInstance().put("sp_meeting_video_open", false);//关闭视频
        stopLocalPreview();
        ConfigHelper.getInstance().getAudioConfig().setRecording(false);
        mTRTCCloudManager.exitRoom();
    }

    /**
     * Fetches the local IM profile asynchronously and adds the local user to the registry only if
     * it is not there yet, so repeated calls add no duplicates. On an IM error nothing happens,
     * and the local user stays out of the registry and the member count.
     */
    private void addSelf(boolean enableAudio,boolean enableVideo) {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                if (RemoteUserConfigHelper.getInstance().getRemoteUser(timUserProfile.getIdentifier()) == null) {
                    RemoteUserConfig remoteUserConfig = new RemoteUserConfig(timUserProfile, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                    remoteUserConfig.setEnableAudio(enableAudio);
                    remoteUserConfig.setEnableVideo(enableVideo);
                    if(creator){
                        RemoteUserConfigHelper.getInstance().setCreatorId(personsBean.getIdentifier());
                    }
                    personsBean.setHeadUrl(timUserProfile.getFaceUrl());//头像
                    if(!TextUtils.isEmpty(timUserProfile.getFaceUrl())){
                        GlideEngine.loadCornerImage(mIvAvatarSelf, timUserProfile.getFaceUrl());
                    }else{
                        mIvAvatarSelf.setImageResource(R.drawable.default_head);
                    }
                    RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUserConfig);
                    // The label appends the registry size, so the local user plus two remote users
                    // shows the member string followed by "(3)".
                    mTvMember.setText(Utils.getApp().getString(R.string.manage_member) + "(" + RemoteUserConfigHelper.getInstance().getRemoteUserConfigList().size() + ")");
                }
            }
        });
    }

    /**
     * 初始化SDK
     */
    private void initTRTCSDK() {
        // Shares the SDK's singleton TRTCCloud; onDestroy destroys that instance only for the
        // video-call scene.
        Log.e(TAG, "enter initTRTCSDK ");
        mTRTCCloud = TRTCCloud.sharedInstance(this);
        mTRTCCloudManager = new TRTCCloudManager(this, mTRTCCloud, mTRTCParams, mAppScene);
        mTRTCCloudManager.setViewListener(this);

        mTRTCCloudManager.setTRTCListener(this);
        // Passes the intent flags to the manager: custom capture, and whether remote audio and
        // video are received automatically.
        mTRTCCloudManager.initTRTCManager(mIsCustomCaptureAndRender, mReceivedAudio, mReceivedVideo);
        mTRTCCloudManager.setSystemVolumeType(mVolumeType);
        // Earpiece mode from the intent goes into the shared AudioConfig so the voice button
        // toggles from it. Hands-free is always set to the opposite of earpiece mode.
        ConfigHelper.getInstance().getAudioConfig().setAudioEarpieceMode(mIsAudioEarpieceMode);
        mTRTCCloudManager.enableAudioHandFree(!mIsAudioEarpieceMode);
        // The remote-user manager shares the same TRTCCloud and asks this activity for views
        // through TRTCRemoteUserManager.IView.
        mTRTCRemoteUserManager = new TRTCRemoteUserManager(mTRTCCloud, this, mIsCustomCaptureAndRender);
        mTRTCRemoteUserManager.setMixUserId(mTRTCParams.userId);
        Log.e(TAG, "exit initTRTCSDK ");
        // Used only after a successful entry, to apply to join the IM group.
        provider=new GroupInfoProvider();

    }



    /**
     * True between onPause and onResume. showExitDialog uses it to choose between an in-activity
     * alert and a system dialog, and localVideoClick uses it to refuse camera toggles while in the
     * background.
     */
    private boolean isPaused;
    /**
     * Reopens the camera if the preference says it was on when the screen was left and neither
     * preview nor screen share is running. It also restarts the microphone that the member button
     * stopped, then asks the server whether the meeting has ended.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused=false;
        boolean cameraIsOpen= SPUtils.getInstance().getBoolean("sp_meeting_video_open",false);
        if(cameraIsOpen&&!mIsLocalPreview&&!mIsScreenCapture){
            switchSelfVideo();
        }
        mTRTCCloudManager.startLocalAudio();
        queryMeetingState();
    }

    /**
     * Posts to the room's join endpoint. Only a success code together with a FINISHED state shows
     * the exit dialog; any other reply does nothing here.
     */
    public void queryMeetingState(){
        OkGo.<CreateMeetingBean>post(ApiConstant.URL_MEETINGS + "/" + mTRTCParams.roomId + "/join")
                .execute(new JsonCallback<CreateMeetingBean>() {
                    @Override
                    public void onSuccess(Response<CreateMeetingBean> response) {
                        CreateMeetingBean meetingBean=response.body();
                        if(meetingBean!=null&&meetingBean.getCode()==ApiConstant.SUCCESS_CODE){
                            CreateMeetingBean.DataBean data=meetingBean.getData();
                            if(data!=null&&data.getState()!=null&&data.getState().getKey()==Constants.MeetingStatus.FINISHED){
                              showExitDialog();
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.tv_title_right) {
            backRoom();
        } else if (viewId == R.id.iv_voice) {
            // Toggles earpiece mode in the shared config. Hands-free is set to its opposite, and
            // the icon shows the new mode.
            AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
            audioConfig.setAudioEarpieceMode(!audioConfig.isAudioEarpieceMode());
            mTRTCCloudManager.enableAudioHandFree(!audioConfig.isAudioEarpieceMode());
            mIvVoice.setImageResource(audioConfig.isAudioEarpieceMode() ? R.drawable.ic_voice_off : R.drawable.ic_voice_on);
        } else if (viewId == R.id.iv_switch) {
            mTRTCCloudManager.switchCamera();
            mIvSwitch.setImageResource(mTRTCCloudManager.isFrontCamera() ? R.drawable.icon_change_camera_normal : R.drawable.icon_change_camera_normal);
        } else if (viewId == R.id.rl_mute) {
            muteSelf();
        } else if (viewId == R.id.ib_mute_self) {
            muteSelf();
        } else if (viewId == R.id.rl_video) {
            localVideoClick();
        } else if (viewId == R.id.rl_share) {
            toScreenShare();
        } else if (viewId == R.id.rl_member) {
            // Before opening the member page, the camera is stopped and the preference records
            // whether it had been on, so onResume can turn it back on. The microphone stopped
            // below is likewise restarted in onResume.
            if(mIsLocalPreview){
                switchSelfVideo();
                SPUtils.getInstance().put("sp_meeting_video_open",true);
            }else{
                SPUtils.getInstance().put("sp_meeting_video_open",false);
            }
            //音频
            mTRTCCloudManager.stopLocalAudio();
            //成员管理页面
            ChatInfo chatInfo = new ChatInfo();
            // The member page gets the group as a group-type ChatInfo, plus the room id as a
            // string and the creator flag.
            chatInfo.setType(TIMConversationType.Group);
            chatInfo.setId(groupId);
            Intent intent = new Intent(mContext, MeetingMemberManageActivity.class);
            intent.putExtra(KEY_ROOM_ID, "" + (mTRTCParams.roomId));
            intent.putExtra(KEY_CREATOR, creator);
            intent.putExtra(KEY_GROUP_ID, groupId);
            intent.putExtra("chatInfo", chatInfo);
            startActivity(intent);
        } else if (viewId == R.id.rl_more) {
            buildPopMenu();
        }
    }

    private void localVideoClick() {
        // During screen share the video button pauses and resumes the capture itself, reapplying
        // the screen-share encoder settings on resume. Otherwise it toggles the camera, but only
        // while the activity is in the foreground. Either way the new state goes into VideoConfig
        // and the local registry entry and is broadcast.
        if (mIsScreenCapture) {
            if (mIsScreenCapturePause) {
                initScreenCaptureParams();
                mIsScreenCapturePause = false;
                mTvVideo.setText(Utils.getApp().getString(R.string.stop_video));
                mIvVideo.setImageResource(R.drawable.ic_video_normal);
            } else {
                mTRTCCloudManager.stopScreenCapture();
                mIsScreenCapturePause = true;
                mTvVideo.setText(Utils.getApp().getString(R.string.start_video));
                mIvVideo.setImageResource(R.drawable.ic_video_selected);
            }

            // enableVideo is the inverse of the pause flag, so sendSelfState reports vm "1" while
            // screen capture is paused.
            ConfigHelper.getInstance().getVideoConfig().setEnableVideo(!mIsScreenCapturePause);

            RemoteUserConfig remote = RemoteUserConfigHelper.getInstance().getRemoteUser(personsBean.getIdentifier());
            if (remote != null) {
                remote.setEnableVideo(!mIsScreenCapturePause);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remote);
            }
            sendSelfState("");
        } else {
            if (!isPaused) {
                switchSelfVideo();
            }
        }
    }

    /**
     * 会议结束对话框
     */
    private void backRoom() {
        // Both branches ask for confirmation, and only the creator's confirmation also calls
        // stopMeeting. inRoom is cleared before exiting so that the onExitRoom that follows does
        // not also show the meeting-over dialog.
        if (creator) {
            PopWindowUtil.buildEnsureDialog(mContext, "提示",
                    Utils.getApp().getString(R.string.meeting_creator_stop),
                    Utils.getApp().getString(R.string.cancel),
                    Utils.getApp().getString(R.string.sure),
                    new PopWindowUtil.EnsureListener() {
                        @Override
                        public void sure(Object o) {
                            inRoom = false;
                            new MeetingServiceManager(mContext).stopMeeting(mTRTCParams.roomId);
                            exitRoom();
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    }).show();
        } else {
            PopWindowUtil.buildEnsureDialog(mContext, "提示",
                    Utils.getApp().getString(R.string.meeting_entrants_stop),
                    Utils.getApp().getString(R.string.cancel),
                    Utils.getApp().getString(R.string.sure),
                    new PopWindowUtil.EnsureListener() {
                        @Override
                        public void sure(Object o) {
                            inRoom = false;
                            exitRoom();
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    }).show();
        }

    }

    /**
     * 屏幕共享
     */
    private void toScreenShare() {
        // Toggles on mIsScreenCapture. Stopping removes the overlay, ends capture, and restores
        // the camera only if the preference (default true) says it was on. Starting stops the
        // camera first, then checkOverlays either starts capture or opens the overlay permission
        // screen, after which onActivityResult calls this method again.
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        RemoteUserConfig remote = RemoteUserConfigHelper.getInstance().getRemoteUser(personsBean.getIdentifier());
        if (mIsScreenCapture) {
            hideFloatingWindow();
            mIsScreenCapture = false;
            mTRTCCloudManager.stopScreenCapture();
            boolean enableVideo = SPUtils.getInstance().getBoolean("sp_meeting_video_open",true);
            if(enableVideo){
                startLocalPreview();
            }
            videoConfig.setEnableVideo(enableVideo);
            if (remote != null) {
                remote.setEnableVideo(enableVideo);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remote);
            }
        } else {
            // stopLocalPreview leaves sp_meeting_video_open untouched, so the camera state from
            // before sharing is still there when sharing stops.
            stopLocalPreview();
            checkOverlays();
            videoConfig.setEnableVideo(true);
            if (remote != null) {
                remote.setEnableVideo(true);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remote);
            }
        }
        // The labels are read from the flag after the branch. When checkOverlays only opened the
        // permission screen, the flag is still false and the button keeps its share label.
        mTvShare.setText(mIsScreenCapture ? Utils.getApp().getString(R.string.stop_share) : Utils.getApp().getString(R.string.share_screen));
        mIvShare.setImageResource(mIsScreenCapture ? R.drawable.ic_share_selected : R.drawable.ic_share_normal);

        //通知成员自己的状态
        sendSelfState("");
    }

    /**
     * 切换本地视频
     */
    private void switchSelfVideo() {
        // Toggles the camera preview. Only the stop branch clears the preference here;
        // startLocalPreview sets it on its camera path. mIsLocalPreview after the toggle becomes
        // the published video state.
        if (mIsLocalPreview) {
            SPUtils.getInstance().put("sp_meeting_video_open",false);
            stopLocalPreview();
        } else {
            startLocalPreview();
        }
        ConfigHelper.getInstance().getVideoConfig().setEnableVideo(mIsLocalPreview);
        RemoteUserConfig remote = RemoteUserConfigHelper.getInstance().getRemoteUser(personsBean.getIdentifier());
        if (remote != null) {
            remote.setEnableVideo(mIsLocalPreview);
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remote);
        }
        sendSelfState("");
    }

    /**
     * 本地静音
     */
    private void muteSelf() {
        // Flips enableAudio in the shared config first and derives the SDK mute flag and all four
        // indicators from the new value. For example, clicking while audio is enabled mutes the
        // SDK and shows the disabled icons everywhere.
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        audioConfig.setEnableAudio(!audioConfig.isEnableAudio());
        mTRTCCloudManager.muteLocalAudio(!audioConfig.isEnableAudio());
        mTvMute.setText(audioConfig.isEnableAudio() ? Utils.getApp().getString(R.string.mute_on) : Utils.getApp().getString(R.string.mute_off));
        mIvMuteStateSelf.setImageResource(audioConfig.isEnableAudio() ? R.drawable.ic_voice_meeting_small : R.drawable.ic_meeting_voice_disable_small);
        mIvMute.setImageResource(audioConfig.isEnableAudio() ? R.drawable.ic_voice_normal : R.drawable.ic_voice_selected);
        mIbMuteSelf.setImageResource(audioConfig.isEnableAudio() ? R.drawable.ic_voice_normal : R.drawable.ic_voice_selected);
        RemoteUserConfig remote = RemoteUserConfigHelper.getInstance().getRemoteUser(personsBean.getIdentifier());
        if (remote != null) {
            remote.setEnableAudio(audioConfig.isEnableAudio());
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remote);
        }
        sendSelfState("");
    }

    /**
     * 创建底部列表Pop
     */
    private void buildPopMenu() {
        // The first call builds the dialog and sets its content; later calls reuse it through
        // show(). Tapping the root view outside the buttons dismisses it.
        if (mDialog == null) {
            mDialog = PopWindowUtil.buildFullScreenDialog(mContext);
            View view = View.inflate(mContext, R.layout.meeting_more_pop_menu, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            Button btnInvite = view.findViewById(R.id.btn_invite);
            btnInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    buildShareDialog();
                }
            });
            Button cancel = view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setContentView(view);
        } else {
            mDialog.show();
        }
    }

    /**
     * Same build-once pattern as buildPopMenu. Each option dismisses the dialog before acting.
     */
    private void buildShareDialog() {
        if (mShareDialog == null) {
            mShareDialog = PopWindowUtil.buildFullScreenDialog(mContext);
            View view = View.inflate(mContext, R.layout.meeting_share_pop_menu, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                }
            });
            LinearLayout mLlShareQq = view.findViewById(R.id.ll_share_qq);
            mLlShareQq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    shareQQ();
                }
            });
            LinearLayout mLlShareWx = view.findViewById(R.id.ll_share_wx);
            mLlShareWx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    shareWeiXin();
                }
            });
            LinearLayout mLlShareApp = view.findViewById(R.id.ll_share_app);
            mLlShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    // In-app sharing passes the room id as a string, together with the group id.
                    Intent intent = new Intent(mContext, SelectShareActivity.class);
                    intent.putExtra(KEY_ROOM_ID, "" + (mTRTCParams.roomId));
                    intent.putExtra(KEY_GROUP_ID, groupId);
                    startActivity(intent);
                }
            });
            LinearLayout mLlShareCopy = view.findViewById(R.id.ll_share_copy);
            mLlShareCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText(null, ApiConstant.URL_IM_REDIRECT_SHARE + mTRTCParams.roomId);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    // The copied text is the share redirect URL with the raw room id appended, the
                    // same link sent to QQ and WeChat.
                    ToastUtils.showLong("复制成功");
                }
            });

            ImageButton mCancel= view.findViewById(R.id.iv_cancel);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                }
            });

            mShareDialog.setContentView(view);
        } else {
            mShareDialog.show();
        }
    }

    /**
     * 分享到qq
     */
    private void shareQQ() {
        // Builds a share bundle for the QQ SDK. Title and summary come from string resources
        // formatted with the room id, targetUrl is the same redirect link, and the listener only
        // logs the outcome.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(),
                Utils.getApp().getPackageName()+".uikit.fileprovider");

        Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("title",
                String.format(Utils.getApp().getString(R.string.share_meeting_title), "" + (mTRTCParams.roomId)));

        params.putString("summary", Utils.getApp().getString(R.string.share_meeting_subTitle)
                + "\n\n" + String.format(Utils.getApp().getString(R.string.share_meeting_room_id), "" + (mTRTCParams.roomId)));

        params.putString("targetUrl", ApiConstant.URL_IM_REDIRECT_SHARE + mTRTCParams.roomId);

        params.putString("appName", Utils.getApp().getString(R.string.app_name));
        params.putInt("cflag", 2);
        mTencent.shareToQQ(mContext, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogUtils.dTag("--shareQQ-onComplete---->", o.toString());
            }

            @Override
            public void onError(UiError uiError) {
                LogUtils.dTag("--shareQQ-onError---->", uiError.toString());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 分享给微信
     */
    private void shareWeiXin() {
        // Registers with the WeChat SDK and stops with a toast when the app is not installed.
        // Otherwise it sends a web-page message to a chat session with the app logo as thumbnail,
        // using the current time in milliseconds as the transaction id.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");

        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShortMessage("未安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ApiConstant.URL_IM_REDIRECT_SHARE + mTRTCParams.roomId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = String.format(Utils.getApp().getString(R.string.share_meeting_title), "" + (mTRTCParams.roomId));
        msg.description = Utils.getApp().getString(R.string.share_meeting_subTitle) + "\n\n"
                + String.format(Utils.getApp().getString(R.string.share_meeting_room_id), "" + (mTRTCParams.roomId));
        Bitmap thumb = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.app_logo);
        msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Back never finishes the screen directly; it shows the same confirmation as the exit button.
     */
    @Override
    public void onBackPressed() {
        backRoom();
    }

    /**
     * Tears down in order: the overlay, the room, both managers, then the shared TRTCCloud
     * (video-call scene only), then the timer thread and the EventBus registration made in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideFloatingWindow();
        exitRoom();
        mTRTCCloudManager.destroy();
        mTRTCRemoteUserManager.destroy();
        if (mAppScene == TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL) {
            TRTCCloud.destroySharedInstance();
        }

        stopTimeCount();
        EventBus.getDefault().unregister(this);

        if(!mFromAndroid){
            ToolUtil.startMainActivity(this);
        }
    }

    /**
     * Finds or allocates the local big-stream view and marks it available before picking a source.
     * With screen share active it defers to checkOverlays. Otherwise the camera path records the
     * preference and binds the view, and the custom path starts the file sender and renders local
     * frames into a new TextureView inside that view.
     */
    private void startLocalPreview() {
        mIsLocalPreview = true;
        TXCloudVideoView localView = mTRTCVideoLayout.findCloudVideoView(personsBean.getIdentifier(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        if (localView == null) {
            localView = mTRTCVideoLayout.allocCloudVideoView(personsBean, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true);
        }
        TRTCVideoLayoutManager.TRTCLayoutEntity layoutEntity = mTRTCVideoLayout.findEntity(personsBean.getIdentifier());
        if (layoutEntity != null) {
            // The self placeholder covers slot 0, so it is hidden only when the local user holds
            // that slot.
            if (layoutEntity.index == 0) {
                mRlNoVideoSelf.setVisibility(View.GONE);//隐藏没有视频图标
            }
        }
        layoutEntity.videoAvailable = true;


        mTRTCVideoLayout.updateVideoStatus(personsBean, true);

        if (mIsScreenCapture) {
            checkOverlays();
        } else {
            if (!mIsCustomCaptureAndRender) {
                SPUtils.getInstance().put("sp_meeting_video_open",true);
                mTvVideo.setText(Utils.getApp().getString(R.string.stop_video));
                mIvVideo.setImageResource(R.drawable.ic_video_normal);
                mTRTCCloudManager.setLocalPreviewView(localView);
                mTRTCCloudManager.startLocalPreview();
            } else {
                if (mCustomCapture != null) {
                    mCustomCapture.start();
                }
                //设置本地视频数据回调
                mTRTCCloudManager.setLocalVideoRenderListener(mCustomRender);
                if (mCustomRender != null) {
                    TextureView textureView = new TextureView(this);
                    localView.addVideoView(textureView);
                    mCustomRender.start(textureView);
                }
            }
        }
    }

    /**
     * Sets the video button to its stop look, starts capture with fixed encoder settings and
     * inflates the floating stop button once. Tapping that button brings the task to the front and
     * calls toScreenShare, which ends sharing.
     */
    private void startScreenCapture() {
        mTvVideo.setText(Utils.getApp().getString(R.string.stop_video));
        mIvVideo.setImageResource(R.drawable.ic_video_normal);

        initScreenCaptureParams();
        mIsScreenCapture = true;
        if (mFloatingWindow == null) {
            mFloatingWindow = LayoutInflater.from(this).inflate(R.layout.trtc_screen_capture_floating_window, null, false);
            BaseFloatingView floatingView = mFloatingWindow.findViewById(R.id.ll_stop_share);
            floatingView.setOnSingleTapClickListener(new BaseFloatingView.OnSingleTapClickListener() {
                @Override
                public void onSingleTapUp() {
                    LogUtils.d(TAG, "onClick: 悬浮窗");
                    ToolUtil.moveTaskToAndroidFront(mContext);
                    toScreenShare();
                }
            });
        }
        showFloatingWindow();
    }

    /**
     * Writes fixed values (15 fps, resolution 108, bitrate 600, portrait) into the shared
     * VideoConfig and builds the encoder parameters from that config, so the config matches what
     * is sent. Automatic resolution adjustment is switched off.
     */
    private void initScreenCaptureParams() {
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        videoConfig.setVideoFps(15);
        videoConfig.setVideoResolution(108);
        videoConfig.setVideoBitrate(600);
        videoConfig.setVideoVertical(true);

        TRTCCloudDef.TRTCVideoEncParam encParams = new TRTCCloudDef.TRTCVideoEncParam();
        encParams.videoResolution = videoConfig.getVideoResolution();
        if (videoConfig.isVideoVertical()) {
            encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        } else {
            encParams.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        }
        encParams.videoFps = videoConfig.getVideoFps();
        encParams.enableAdjustRes = false;
        encParams.videoBitrate = videoConfig.getVideoBitrate();

        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        mTRTCCloudManager.startScreenCapture(encParams, screenShareParams);
    }

    /**
     * Picks the window type by API level: application overlay from O, TYPE_PHONE above N and below
     * O, and TYPE_TOAST otherwise. The window never takes focus, wraps its content and sits at the
     * right edge.
     */
    private void showFloatingWindow() {
        if (mFloatingWindow == null) {
            return;
        }
        WindowManager wm = (WindowManager) mFloatingWindow.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        int layoutParamsType = WindowManager.LayoutParams.TYPE_TOAST;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(layoutParamsType);
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.RIGHT;
        wm.addView(mFloatingWindow, params);
    }

    /**
     * Removes the overlay at once and drops the reference, so the next startScreenCapture inflates
     * a fresh one. A second call does nothing.
     */
    private void hideFloatingWindow() {
        if (mFloatingWindow == null) {
            return;
        }
        WindowManager wm = (WindowManager) mFloatingWindow.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.removeViewImmediate(mFloatingWindow);
        }
        mFloatingWindow = null;
    }

    /**
     * Clears the preview flag, then stops whichever source is active: screen capture (clearing its
     * flag too), the camera with a layout update, or the custom sender and renderer. In every case
     * the remote-user manager is told that the local big stream is unavailable.
     */
    private void stopLocalPreview() {
        mIsLocalPreview = false;
        if (mIsScreenCapture) {
            mIsScreenCapture = false;
            mTRTCCloudManager.stopScreenCapture();
        } else {
            if (!mIsCustomCaptureAndRender) {
                mTvVideo.setText(Utils.getApp().getString(R.string.start_video));
                mIvVideo.setImageResource(R.drawable.ic_video_selected);
                mTRTCCloudManager.stopLocalPreview();


                TRTCVideoLayoutManager.TRTCLayoutEntity layoutEntity = mTRTCVideoLayout.findEntity(personsBean.getIdentifier());
                if (layoutEntity != null) {
                    layoutEntity.videoAvailable = false;
                    // Slot 0 is still updated with true, and the self placeholder is shown over
                    // it; other slots are updated with false.
                    if (layoutEntity.index == 0) {
                        mRlNoVideoSelf.setVisibility(View.VISIBLE);//展示没有视频图标
                        mTRTCVideoLayout.updateVideoStatus(personsBean, true);
                    } else {
                        mTRTCVideoLayout.updateVideoStatus(personsBean, false);
                    }
                }
            } else {
                if (mCustomCapture != null) {
                    mCustomCapture.stop();
                }
                if (mCustomRender != null) {
                    mCustomRender.stop();
                }
            }
        }
        mTRTCRemoteUserManager.remoteUserVideoUnavailable(personsBean.getIdentifier(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * Central path for any participant's video change. A new user is registered and the member
     * count refreshed, a known one has its flag updated, and a view is found or allocated. Remote
     * rendering is started or stopped, and a sub-stream view is recycled when the stream goes
     * away. In manual cloud-mixing mode the mix parameters are recomputed after each change.
     */
    private void onVideoChange(TIMUserProfile profile, int streamType, boolean available) {
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(profile.getIdentifier());
        if (remoteUserConfig == null) {
            remoteUserConfig = new RemoteUserConfig(profile, streamType);
            remoteUserConfig.setEnableVideo(available);
            RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUserConfig);
            mTvMember.setText(Utils.getApp().getString(R.string.manage_member) + "(" + RemoteUserConfigHelper.getInstance().getRemoteUserConfigList().size() + ")");
        } else {
            remoteUserConfig.setEnableVideo(available);
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
        }

        TXCloudVideoView videoView = mTRTCVideoLayout.findCloudVideoView(profile.getIdentifier(), streamType);
        if (videoView == null) {
            videoView = mTRTCVideoLayout.allocCloudVideoView(profile, streamType, available);
        }

        if (available) {
            // allocCloudVideoView can return null; rendering is then skipped, though the status
            // update below still runs.
            if (videoView != null) {
                mTRTCRemoteUserManager.remoteUserVideoAvailable(profile, streamType, videoView);
            }
        } else {
            mTRTCRemoteUserManager.remoteUserVideoUnavailable(profile.getIdentifier(), streamType);
            if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
                mTRTCVideoLayout.recycleCloudVideoView(profile, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
            }
        }

        // Big streams only update the layout's video status. Sub streams are bound to the SDK with
        // fit mode.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            mTRTCVideoLayout.updateVideoStatus(profile, available);
        } else if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            //适配辅流，设置远端画面比例及更新远端状态
            mTRTCCloud.setRemoteSubStreamViewFillMode(profile.getIdentifier(), TRTCCloudDef.TRTC_VIDEO_FILLMODE_FIT);
            mTRTCCloud.startRemoteSubStreamView(profile.getIdentifier(), videoView);
        }
        if (ConfigHelper.getInstance().getVideoConfig().getCloudMixtureMode()
                == TRTCCloudDef.TRTC_TranscodingConfigMode_Manual) {
            mTRTCRemoteUserManager.updateCloudMixtureParams();
        }
    }


    /**
     * Set on a successful entry and cleared before user-started exits. onExitRoom shows the
     * meeting-over dialog only while it is true.
     */
    private boolean inRoom = false;

    /**
     * result is the entry time in milliseconds on success and negative on failure. Success starts
     * the timer on its own HandlerThread, applies to join the IM group and records the meeting.
     * Failure stops the meeting if this user created it and leaves the room, but the activity
     * stays open.
     */
    @Override
    public void onEnterRoom(long result) {
        if (result >= 0) {
            inRoom = true;
            Toast.makeText(this, "加入房间成功，耗时 " + result + " 毫秒", Toast.LENGTH_SHORT).show();
            mTRTCRemoteUserManager.updateCloudMixtureParams();
            mTimeHandlerThread = new HandlerThread("time-count-thread");
            mTimeHandlerThread.start();
            mTimeHandler = new Handler(mTimeHandlerThread.getLooper());
            showTimeCount();
            //通过邀请 入群
            provider.applyJoinGroup(groupId, "", null);

            // Sent on every successful entry, whether or not the local user is the creator.
            new MeetingServiceManager(mContext).recordMeeting(mTRTCParams.roomId);
        } else {
            Toast.makeText(mContext, "加入房间失败", Toast.LENGTH_SHORT).show();
            if (creator) {
                new MeetingServiceManager(mContext).stopMeeting(mTRTCParams.roomId);
            }
            exitRoom();
        }
    }

    /**
     * Handles control actions whose actionStr holds a JSON MeetingMsgBean. TYPE_ALL reapplies the
     * current local mute state; TYPE_VOICE and TYPE_VIDEO run the control methods with isShowUi
     * false, so no refresh event is posted back. All three are then broadcast unchanged.
     * TYPE_SET_INFO is not broadcast: an empty receiver reapplies mute state, any other toggles
     * local video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingActionEvent(EventBean eventBean) {
        if (eventBean != null && !TextUtils.isEmpty(eventBean.getActionStr()) && "action_meeting_control".equals(eventBean.getAction())) {
            LogUtils.dTag(TAG, "---onMeetingActionEvent-->" + eventBean.getActionStr());
            MeetingMsgBean msgBean = JSONObject.parseObject(eventBean.getActionStr(), MeetingMsgBean.class);
            if (msgBean.getMsgType() == Constants.MsgType.TYPE_ALL) {
                setSelfMuteState();
                //上报
                mTRTCCloudManager.sendCustomMsg(JSON.toJSONString(msgBean));
            } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_VOICE) {//指定静音
                remoteMuteControl(msgBean, false);
                //上报
                mTRTCCloudManager.sendCustomMsg(JSON.toJSONString(msgBean));
            } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_VIDEO) {//关闭视频
                remoteVideoControl(msgBean, false);
                //上报
                mTRTCCloudManager.sendCustomMsg(JSON.toJSONString(msgBean));
            } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_SET_INFO) {//发送自己的状态
                if (TextUtils.isEmpty(msgBean.getReceiver())) {
                    setSelfMuteState();
                } else {
                    localVideoClick();
                }
            }
        }
    }

    /**
     * Pushes the current AudioConfig value to the SDK and all indicators without changing it, then
     * announces it. Unlike muteSelf, it neither toggles nor touches the registry.
     */
    private void setSelfMuteState() {
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        mTRTCCloudManager.muteLocalAudio(!audioConfig.isEnableAudio());
        mTvMute.setText(audioConfig.isEnableAudio() ? Utils.getApp().getString(R.string.mute_on) : Utils.getApp().getString(R.string.mute_off));
        mIvMuteStateSelf.setImageResource(audioConfig.isEnableAudio() ? R.drawable.ic_voice_meeting_small : R.drawable.ic_meeting_voice_disable_small);
        mIvMute.setImageResource(audioConfig.isEnableAudio() ? R.drawable.ic_voice_normal : R.drawable.ic_voice_selected);
        mIbMuteSelf.setImageResource(audioConfig.isEnableAudio() ? R.drawable.ic_voice_normal : R.drawable.ic_voice_selected);
        sendSelfState("");
    }


    /**
     * The runnable runs on the timer thread. It increments the counter, switches to the UI thread
     * to format and show it, and reposts itself every 1000 ms; a call while a loop is already set
     * up returns at once.
     */
    private void showTimeCount() {
        if (mTimeRunnable != null) return;
        mTimeCount = 0;
        mTvTimeDuration.setText(getShowTime(0));
        if (null == mTimeRunnable) {
            mTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    mTimeCount++;
                    if (mTvTimeDuration != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String time = getShowTime(mTimeCount);
                                // After 2400 ticks the formatted text equals this value. The
                                // creator then stops the meeting, and every client shows the exit
                                // dialog.
                                if (time.equals("00:40:00")) {//40分钟 结束
                                    if (creator) {
                                        new MeetingServiceManager(mContext).stopMeeting(mTRTCParams.roomId);
                                    }
                                    showExitDialog();
                                }
                                mTvTimeDuration.setText(time);
                            }
                        });
                    }
                    mTimeHandler.postDelayed(mTimeRunnable, 1000);
                }
            };
        }
        mTimeHandler.postDelayed(mTimeRunnable, 1000);
    }

    /**
     * Removes pending ticks, clears the runnable so showTimeCount can start again, and quits the
     * thread. If the room was never entered, the handler is null and nothing happens.
     */
    private void stopTimeCount() {
        if (mTimeHandler != null) {
            mTimeHandler.removeCallbacks(mTimeRunnable);
            mTimeRunnable = null;
            mTimeHandlerThread.quit();
        }
    }

    /**
     * 会议结束对话窗
     */
    private void showExitDialog() {
        // In the foreground an alert tied to the activity is used; while paused, a TRTCDialog
        // shown as a system dialog is used instead. Both confirm by leaving the room and
        // finishing. Callers are server polling, the 40-minute tick, onExitRoom and SDK errors.
        if (!isPaused) {
            PopWindowUtil.buildAlertDialog(mContext, null, Utils.getApp().getString(R.string.meeting_was_over),
                    Utils.getApp().getString(R.string.sure), new PopWindowUtil.EnsureListener() {
                        @Override
                        public void sure(Object o) {
                            exitRoom();
                            finish();
                        }

                        @Override
                        public void cancel() {

                        }
                    }).show();
        } else {
            TRTCDialog dialog = new TRTCDialog(mContext);
            dialog.setTitle(Utils.getApp().getString(R.string.meeting_was_over));
            dialog.setPositiveButton(Utils.getApp().getString(R.string.sure), v -> {
                exitRoom();
                finish();
            });
            dialog.showSystemDialog();
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds with two-digit padding. For 3725: hour 1,
     * minute (3725-3600)/60 = 2, second 3725-3600-120 = 5, giving "01:02:05". Hours have no cap,
     * so 360000 gives "100:00:00".
     */
    private String getShowTime(int time) {
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        int second = time - hour * 3600 - minute * 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    @Override
    public void onExitRoom(int reason) {
        // Exits started by this screen clear inRoom first, so only exits started elsewhere reach
        // the dialog.
        if (inRoom) {
            showExitDialog();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Bundle extraInfo) {
        LogUtils.d("onError: " + errorMsg + "[" + errorCode + "]");
        // For this code a toast is shown and toScreenShare flips the share state back. Every other
        // error ends in the exit dialog.
        if (errorCode == -1308) {//检查录屏权限失败
            ToastUtils.showShort(Utils.getApp().getString(R.string.screen_capture_failure_msg));
            toScreenShare();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onConnectOtherRoom(String userId, int errCode, String errMsg) {

    }

    @Override
    public void onDisConnectOtherRoom(int errCode, String errMsg) {

    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        // Users not yet registered are fetched from IM, registered, given a slot through
        // onVideoChange with video off, and sent TYPE_REQUEST_INFO carrying the local id so they
        // answer with their state. Known users have their stored video flag reapplied and the
        // member page refreshed. A creator also announces itself and sends a mute when mute-all is
        // on.
        RemoteUserConfig remoteUserConfig=RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        LogUtils.dTag(TAG,userId+"-----onRemoteUserEnterRoom------>" + remoteUserConfig);
        if(remoteUserConfig==null){
            getUserInfo(userId, new TIMValueCallBack<TIMUserProfile>() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess(TIMUserProfile timUserProfile) {
                    RemoteUserConfig remoteUserConfig = new RemoteUserConfig(timUserProfile, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                    if (creator && RemoteUserConfigHelper.getInstance().isMuteAll()) {
                        sendCustomMsg(Constants.MsgType.TYPE_VOICE, "1",userId);
                    }
                    RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUserConfig);
                    mTvMember.setText(Utils.getApp().getString(R.string.manage_member) + "(" + RemoteUserConfigHelper.getInstance().getRemoteUserConfigList().size() + ")");
                    onVideoChange(timUserProfile, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, false);

                    //发送个人信息 让其他成员看到该成员
                    sendCustomMsg(Constants.MsgType.TYPE_REQUEST_INFO, personsBean.getIdentifier(),userId);

                }
            });
        }else{
            onVideoChange(remoteUserConfig.getUserProfile(),TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,remoteUserConfig.isEnableVideo());
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            PluginBeanUtil.postEventAction("action_meeting_refresh",null);
        }
        if (creator) {
            //设置群主
            sendCustomMsg(Constants.MsgType.TYPE_CREATOR, personsBean.getIdentifier(),userId);
            if(RemoteUserConfigHelper.getInstance().isMuteAll()){
                sendCustomMsg(Constants.MsgType.TYPE_VOICE, "1",userId);
            }
        }
    }

    /**
     * 发送自定义消息
     * @param msgType
     * @param content
     * @param receiver
     */
    private void sendCustomMsg(int msgType, String content, String receiver){
        // Serialises the bean with fastjson and sends it as a room custom command. Receivers parse
        // it in onRecvCustomCmdMsg and compare the receiver themselves.
        MeetingMsgBean meetingMsgBean = new MeetingMsgBean();
        meetingMsgBean.setMsgType(msgType);
        meetingMsgBean.setContent(content);
        meetingMsgBean.setReceiver(receiver);
        mTRTCCloudManager.sendCustomMsg(JSON.toJSONString(meetingMsgBean));
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        // Recycles both the big and sub views of a known user, recomputes manual mixing, and
        // removes the user through the remote manager. The count is read after that removal; when
        // it is zero the label has no number.
        RemoteUserConfig remoteUserConfig=RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig!=null){
            mTRTCVideoLayout.recycleCloudVideoView(remoteUserConfig.getUserProfile(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
            mTRTCVideoLayout.recycleCloudVideoView(remoteUserConfig.getUserProfile(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB);
        }

        if (ConfigHelper.getInstance().getVideoConfig().getCloudMixtureMode()
                == TRTCCloudDef.TRTC_TranscodingConfigMode_Manual) {
            mTRTCRemoteUserManager.updateCloudMixtureParams();
        }
        mTRTCRemoteUserManager.removeRemoteUser(userId);
        int count=RemoteUserConfigHelper.getInstance().getRemoteUserConfigList().size();
        if(count>0){
            mTvMember.setText(Utils.getApp().getString(R.string.manage_member) + "(" + count + ")");
        }else{
            mTvMember.setText(Utils.getApp().getString(R.string.manage_member));
        }
        PluginBeanUtil.postEventAction("action_meeting_refresh",null);

    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        // Known users go straight to onVideoChange. Unknown ones are fetched from IM and
        // registered first, so a video callback for a user not yet in the registry still gets a
        // view.
        RemoteUserConfig remoteUserConfig=RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig!=null){
            onVideoChange(remoteUserConfig.getUserProfile(),TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG,available);
            PluginBeanUtil.postEventAction("action_meeting_refresh",null);
        }else{
            getUserInfo(userId, new TIMValueCallBack<TIMUserProfile>() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess(TIMUserProfile timUserProfile) {
                    RemoteUserConfig remoteUserConfig = new RemoteUserConfig(timUserProfile, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
                    RemoteUserConfigHelper.getInstance().addRemoteUser(remoteUserConfig);
                    mTvMember.setText(Utils.getApp().getString(R.string.manage_member) + "(" + RemoteUserConfigHelper.getInstance().getRemoteUserConfigList().size() + ")");
                    onVideoChange(remoteUserConfig.getUserProfile(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, available);
                    PluginBeanUtil.postEventAction("action_meeting_refresh",null);
                }
            });
        }
    }

    private void getUserInfo(String userId,TIMValueCallBack<TIMUserProfile> callBack){
        // Requests one profile from IM and forwards the entry whose id matches. If no entry
        // matches, the callback is never called.
        ArrayList<String> userList = new ArrayList<>();
        userList.add(userId);
        TIMFriendshipManager.getInstance().getUsersProfile(userList, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile profile : timUserProfiles) {
                    if (userId.equals(profile.getIdentifier())) {
                        callBack.onSuccess(profile);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        // Unlike the big stream, sub-stream changes for users not in the registry are ignored.
        RemoteUserConfig remoteUserConfig=RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if(remoteUserConfig!=null){
            onVideoChange(remoteUserConfig.getUserProfile(),TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB,available);
            PluginBeanUtil.postEventAction("action_meeting_refresh",null);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        RemoteUserConfig remoteUserConfig=RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if (remoteUserConfig != null) {
            remoteUserConfig.setEnableAudio(available);
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            PluginBeanUtil.postEventAction("action_meeting_refresh",null);
        }
        // The layout's audio icon is updated even for users not in the registry.
        mTRTCVideoLayout.updateUserAudioState(userId, available);
    }

    @Override
    public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
        Log.i(TAG, "onFirstVideoFrame: userId = " + userId + " streamType = " + streamType + " width = " + width + " height = " + height);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        // Forwards each user's volume to that user's slot in the layout.
        for (int i = 0; i < userVolumes.size(); i++) {
            mTRTCVideoLayout.updateAudioVolume(userVolumes.get(i).userId, userVolumes.get(i).volume);
        }
    }

    @Override
    public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        // The local quality is applied under its own user id first, then each remote entry.
        mTRTCVideoLayout.updateNetworkQuality(localQuality.userId, localQuality.quality);
        for (TRTCCloudDef.TRTCQuality qualityInfo : remoteQuality) {
            mTRTCVideoLayout.updateNetworkQuality(qualityInfo.userId, qualityInfo.quality);
        }
    }

    @Override
    public void onStatistics(TRTCStatistics statistics) {

    }

    @Override
    public void onAudioEffectFinished(int effectId, int code) {
        Toast.makeText(this, "effect id = " + effectId + " 播放结束 code = " + code, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onStartLinkMic() {

    }

    @Override
    public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
        // Decodes the payload as UTF-8 JSON and dispatches on msgType. Every path here passes
        // isShowUi true, so the member page is refreshed after remote-driven changes. TYPE_CREATOR
        // and TYPE_REQUEST_INFO act only when the receiver is the local identifier.
        if (message != null && message.length > 0) {
            String str = null;
            try {
                str = new String(message, "UTF-8");
                LogUtils.dTag(TAG, "收到---" + userId + "--的消息------>：" + str);
                MeetingMsgBean msgBean = JSON.parseObject(str, MeetingMsgBean.class);
                if (msgBean.getMsgType() == Constants.MsgType.TYPE_ALL) {
                    remoteMuteControl(msgBean, true);

                } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_CREATOR) {
                    if (msgBean.getReceiver().equals(personsBean.getIdentifier())) {
                        RemoteUserConfigHelper.getInstance().setCreatorId(msgBean.getContent());
                        PluginBeanUtil.postEventAction("action_meeting_refresh",null);
                    }
                } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_VOICE) { //全员静音 指定静音
                    remoteMuteControl(msgBean, true);
                } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_VIDEO) { //关闭视频
                    remoteVideoControl(msgBean, true);
                } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_REQUEST_INFO) {//指定人
                    if (msgBean.getReceiver().equals(personsBean.getIdentifier())) {
                        // content carries the requester's id, so the reply is addressed to that
                        // user.
                        sendSelfState(msgBean.getContent());
                    }
                } else if (msgBean.getMsgType() == Constants.MsgType.TYPE_SET_INFO) {
                    remoteUserControl(msgBean, true);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭音频
     *
     * @param msgBean
     */
    private void remoteMuteControl(MeetingMsgBean msgBean, boolean isShowUi) {
        // Content "0" unmutes, "1" mutes, and any other value does nothing. The local microphone
        // changes only for TYPE_ALL or when the receiver is the local user, and that change is
        // broadcast. The registry entry updated is the local user for TYPE_ALL and the receiver
        // otherwise, so other participants' flags follow the command too.
        if ("0".equals(msgBean.getContent())) {
            if (msgBean.getMsgType() == Constants.MsgType.TYPE_ALL || msgBean.getReceiver().equals(personsBean.getIdentifier())) {
                ConfigHelper.getInstance().getAudioConfig().setEnableAudio(true);
                mTRTCCloudManager.muteLocalAudio(false);
                mTvMute.setText(Utils.getApp().getString(R.string.mute_on));
                mIvMuteStateSelf.setImageResource(R.drawable.ic_voice_meeting_small);
                mIvMute.setImageResource(R.drawable.ic_voice_normal);
                mIbMuteSelf.setImageResource(R.drawable.ic_voice_normal);
                sendSelfState("");  //通知其他人自己已改变
            }
            String targetUserId = "";
            if (msgBean.getMsgType() == Constants.MsgType.TYPE_ALL) {//全员
                targetUserId = personsBean.getIdentifier();
            } else {
                targetUserId = msgBean.getReceiver();
            }
            RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(targetUserId);
            if (remoteUserConfig != null) {
                remoteUserConfig.setEnableAudio(true);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            }
            if (isShowUi) {
                PluginBeanUtil.postEventAction("action_meeting_refresh",null);
            }
        } else if ("1".equals(msgBean.getContent())) {
            if (msgBean.getMsgType() == Constants.MsgType.TYPE_ALL || msgBean.getReceiver().equals(personsBean.getIdentifier())) {
                ConfigHelper.getInstance().getAudioConfig().setEnableAudio(false);
                mTRTCCloudManager.muteLocalAudio(true);
                mTvMute.setText(Utils.getApp().getString(R.string.mute_off));
                mIvMuteStateSelf.setImageResource(R.drawable.ic_meeting_voice_disable_small);
                mIvMute.setImageResource(R.drawable.ic_voice_selected);
                mIbMuteSelf.setImageResource(R.drawable.ic_voice_selected);
                //通知其他人自己已改变
                sendSelfState("");
            }
            String targetUserId = "";
            if (msgBean.getMsgType() == Constants.MsgType.TYPE_ALL) {//全员
                targetUserId = personsBean.getIdentifier();
            } else {
                targetUserId = msgBean.getReceiver();
            }
            RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(targetUserId);
            if (remoteUserConfig != null) {
                remoteUserConfig.setEnableAudio(false);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            }
            if (isShowUi) {
                PluginBeanUtil.postEventAction("action_meeting_refresh",null);
            }
        }
    }

    /**
     * 指定人或自己关闭麦克风或摄像头
     *
     * @param msgBean
     * @param isShowUi
     */
    private void remoteUserControl(MeetingMsgBean msgBean, boolean isShowUi) {
        // Applies a TYPE_SET_INFO report: content is the reporting user's id, and ext.am and
        // ext.vm are "0" for on and anything else for off, matching what sendSelfState writes. The
        // flags update the registry, the audio icon and the video slot. A sender not in the
        // registry is ignored.
        MeetingMsgBean.ExtBean ext = msgBean.getExt();
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(msgBean.getContent());
        if (remoteUserConfig != null) {
            if ("0".equals(ext.getAm())) {//开启麦克风
                remoteUserConfig.setEnableAudio(true);
            } else {
                remoteUserConfig.setEnableAudio(false);
            }
            if ("0".equals(ext.getVm())) {//开启视频
                remoteUserConfig.setEnableVideo(true);
            } else {
                remoteUserConfig.setEnableVideo(false);
            }
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            mTRTCVideoLayout.updateUserAudioState(msgBean.getContent(), remoteUserConfig.isEnableAudio());
            onVideoChange(remoteUserConfig.getUserProfile(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, remoteUserConfig.isEnableVideo());

            if (isShowUi) {
                PluginBeanUtil.postEventAction("action_meeting_refresh",null);
            }
            // A report addressed to the local user is answered with the local state, broadcast to
            // everyone.
            if (msgBean.getReceiver().equals(personsBean.getIdentifier())) { //通知其他人自己已改变
                sendSelfState("");
            }
        }
    }


    /**
     * Broadcasts TYPE_SET_INFO with the local id as content and targetId as receiver, where empty
     * means everyone. am and vm are read from the shared configs, "0" when enabled and "1" when
     * disabled; microphone on and camera off gives am "0", vm "1".
     */
    private void sendSelfState(String targetId) {
        MeetingMsgBean meetingMsgBean = new MeetingMsgBean();
        meetingMsgBean.setMsgType(Constants.MsgType.TYPE_SET_INFO);
        meetingMsgBean.setContent(personsBean.getIdentifier());
        meetingMsgBean.setReceiver(targetId);
        MeetingMsgBean.ExtBean extBean = new MeetingMsgBean.ExtBean();
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        extBean.setAm(audioConfig.isEnableAudio() ? "0" : "1");
        extBean.setVm(videoConfig.isEnableVideo() ? "0" : "1");
        meetingMsgBean.setExt(extBean);
        //上报
        mTRTCCloudManager.sendCustomMsg(JSON.toJSONString(meetingMsgBean));
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * 禁止视频
     *
     * @param msgBean
     */
    private void remoteVideoControl(MeetingMsgBean msgBean, boolean isShowUi) {
        // Content "0" asks for video on, "1" for off. localVideoClick toggles rather than sets, so
        // it runs only when the receiver is the local user and the current VideoConfig state
        // differs, which makes a repeated command harmless. The receiver's registry entry is then
        // set to match.
        if ("0".equals(msgBean.getContent())) {
            //已开启则不再切换
            if (msgBean.getReceiver().equals(personsBean.getIdentifier()) && !ConfigHelper.getInstance().getVideoConfig().isEnableVideo()) {
                localVideoClick();
            }
            RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(msgBean.getReceiver());
            if (remoteUserConfig != null) {
                remoteUserConfig.setEnableVideo(true);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            }
            if (isShowUi) {
                PluginBeanUtil.postEventAction("action_meeting_refresh",null);
            }
        } else if ("1".equals(msgBean.getContent())) {
            //已关闭则不再切换
            if (msgBean.getReceiver().equals(personsBean.getIdentifier()) && ConfigHelper.getInstance().getVideoConfig().isEnableVideo()) {
                localVideoClick();
            }
            RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(msgBean.getReceiver());
            if (remoteUserConfig != null) {
                remoteUserConfig.setEnableVideo(false);
                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            }
            if (isShowUi) {
                PluginBeanUtil.postEventAction("action_meeting_refresh",null);
            }
        }
    }


    @Override
    public void onRecvSEIMsg(String userId, byte[] message) {
        // SEI payloads are shown as a toast, with an empty string if decoding fails.
        if (message != null && message.length > 0) {
            String str;
            try {
                str = new String(message, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                str = "";
            }
            ToastUtils.showLong("收到" + userId + "的消息：" + str);
        }
    }

    @Override
    public void onAudioVolumeEvaluationChange(boolean isOpen) {
        // Shows or hides the volume bars on every slot together.
        if (isOpen) {
            mTRTCVideoLayout.showAllAudioVolumeProgressBar();
        } else {
            mTRTCVideoLayout.hideAllAudioVolumeProgressBar();
        }
    }

    @Override
    public void onMuteLocalVideo(final boolean isMute) {
        // Fetches the local profile from IM only to have a profile object for the layout call;
        // video shows as on when not muted.
        getUserInfo(mTRTCParams.userId, new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                mTRTCVideoLayout.updateVideoStatus(timUserProfile, !isMute);
            }
        });

    }

    @Override
    public void onMuteLocalAudio(final boolean isMute) {
        // Only the bottom mute icon follows this callback; the other indicators are updated by
        // muteSelf and the control methods.
        mIvMute.setImageResource(isMute ? R.drawable.ic_voice_selected : R.drawable.ic_voice_normal);
    }

    @Override
    public void onSnapshotLocalView(Bitmap bitmap) {
        showSnapshotImage(bitmap);
    }

    @Override
    public TXCloudVideoView getRemoteUserViewById(String userId, int streamType) {
        TXCloudVideoView videoView = mTRTCVideoLayout.findCloudVideoView(userId, streamType);
        if (videoView == null) {
            PersonsBean person = new PersonsBean();
            person.setIdentifier(userId);
            videoView = mTRTCVideoLayout.allocCloudVideoView(person, streamType, false);
        }
        return videoView;
    }

    @Override
    public void onRemoteViewStatusUpdate(String userId, boolean enableVideo) {
        // Registered users have their flag, slot and the member page updated. Others only get
        // their slot updated once IM returns their profile, and are not added to the registry.
        RemoteUserConfig remoteUserConfig = RemoteUserConfigHelper.getInstance().getRemoteUser(userId);
        if (remoteUserConfig != null) {
            remoteUserConfig.setEnableVideo(enableVideo);
            RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(remoteUserConfig);
            mTRTCVideoLayout.updateVideoStatus(remoteUserConfig.getUserProfile(), enableVideo);
            PluginBeanUtil.postEventAction("action_meeting_refresh",null);
        } else {
            getUserInfo(userId, new TIMValueCallBack<TIMUserProfile>() {
                @Override
                public void onError(int code, String desc) {

                }

                @Override
                public void onSuccess(TIMUserProfile timUserProfile) {
                    mTRTCVideoLayout.updateVideoStatus(timUserProfile, enableVideo);
                }
            });
        }

    }

    @Override
    public void onSnapshotRemoteView(Bitmap bitmap) {
        showSnapshotImage(bitmap);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Player events become toasts: playback start, a decoded text message, or any negative
        // code as a failure.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            String str = "播放成功：" + event;
            ToastUtils.showLong(str);
        } else if (event == TXLiveConstants.PLAY_EVT_GET_MESSAGE) {
            if (param != null) {
                String str = "";
                byte[] data = param.getByteArray(TXLiveConstants.EVT_GET_MSG);
                if (data != null && data.length > 0) {
                    try {
                        str = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        str = "";
                    }
                }
                ToastUtils.showLong(str);
            }
        } else if (event < 0) {
            String str = "播放失败：" + event;
            ToastUtils.showLong(str);
        }
    }

    @Override
    public void onNetStatus(Bundle status) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the overlay settings screen returns, waits 500 ms, then retries toScreenShare if
        // permission was granted or resets the share button otherwise. Below API M nothing
        // happens.
        if (requestCode == Constants.ActivityRequest.REQUEST_CODE_FOR_OVERLAY) {
            BackgroundTasks.getInstance().postDelayed(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(mContext)) {
                        toScreenShare();
                    } else {
                        mTvShare.setText(Utils.getApp().getString(R.string.share_screen));
                        mIvShare.setImageResource(R.drawable.ic_share_normal);
                        ToastUtil.toastShortMessage("权限未开启，悬浮窗功能不可用");
                    }
                }
            }, 500);
        }
    }

    private void checkOverlays() {
        // From API M, drawing over other apps needs permission: without it the settings screen
        // opens and capture waits for onActivityResult, and with it capture starts at once. Older
        // versions start capture and send the task to the back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                        Constants.ActivityRequest.REQUEST_CODE_FOR_OVERLAY);
                ToastUtil.toastShortMessage("需要取得权限以使用悬浮窗");
            } else {
                startScreenCapture();
            }
        } else {
            startScreenCapture();
            moveTaskToBack(true);
        }
    }

    private void showSnapshotImage(final Bitmap bmp) {
        // Moves to the UI thread before touching views. A null bitmap gives a failure toast;
        // otherwise the snapshot appears in a dialog.
        TRTCVideoRoomActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bmp == null) {
                    ToastUtils.showLong("截图失败");
                } else {
                    ImageView imageView = new ImageView(TRTCVideoRoomActivity.this);
                    imageView.setImageBitmap(bmp);
                    AlertDialog alertDialog = new AlertDialog.Builder(TRTCVideoRoomActivity.this)
                            .setView(imageView)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                    // The button exists only after show(), so its gravity is changed here to
                    // center it.
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER;
                    button.setLayoutParams(layoutParams);
                }
            }
        });
    }

    //region 关于工具栏的显示与隐藏动画
    private void showOrHideActionBar(boolean show) {
        // Moves the title up by its height and the bottom bar down by its height over 500 ms, or
        // both back to 0. The title starts from its current offset, while the bottom bar uses
        // fixed ends: a 120 px bar goes 0 to 120 when hiding. The floating mute button appears
        // when hiding ends and disappears when showing starts.
        AnimatorSet set = new AnimatorSet();
        if (show) {
            set.playTogether(
                    ObjectAnimator.ofFloat(mRlTitle, "translationY", mRlTitle.getTranslationY(), 0).setDuration(500),
                    ObjectAnimator.ofFloat(mLlBottom, "translationY", mLlBottom.getHeight(), 0).setDuration(500));
        } else {
            set.playTogether(
                    ObjectAnimator.ofFloat(mRlTitle, "translationY", mRlTitle.getTranslationY(), -mRlTitle.getHeight()).setDuration(500),
                    ObjectAnimator.ofFloat(mLlBottom, "translationY", 0, mLlBottom.getHeight()).setDuration(500)
            );
        }
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    mIbMuteSelf.setVisibility(View.GONE);

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    mIbMuteSelf.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }
//endregion

    private int mAppScene;
    /**
     * Assigned in initView. It owns the slots that onVideoChange, startLocalPreview and
     * stopLocalPreview allocate and update.
     */
    private TRTCVideoLayoutManager mTRTCVideoLayout;
    private TRTCCloud mTRTCCloud;
    private TestSendCustomData mCustomCapture;
    private TestRenderVideoFrame mCustomRender;

    /**
     * When true, local video comes from TestSendCustomData reading mVideoFilePath instead of the
     * camera, and the preview is drawn by mCustomRender.
     */
    private boolean mIsCustomCaptureAndRender = false;

    /**
     * These defaults apply only when the intent omits the extras; both are passed to
     * initTRTCManager.
     */
    private boolean mReceivedVideo = true;
    private boolean mReceivedAudio = true;
    /**
     * Intent value handed to the manager both at SDK setup and again on each room entry.
     */
    private int mVolumeType = 0;


    /**
     * Self overlay views. onFullVideoUser reuses them for whichever participant is full screen,
     * and muteSelf and the control methods keep the small mute icon current.
     */
    private RelativeLayout mRlNoVideoSelf;
    private ImageView mIvAvatarSelf;
    private TextView mTvUserNameSelf;
    private ImageView mIvMuteStateSelf;
}
