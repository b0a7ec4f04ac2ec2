/*
 * Shows the members of a meeting room from the list shared by RemoteUserConfigHelper, filters it
 * by a search key and offers several ways to invite others. It lets the user toggle their own
 * microphone and camera, and lets the room creator toggle other members or mute everyone. Room id,
 * creator flag and group id come in through newInstance arguments and are read in
 * onFragmentCreated, which also registers with EventBus; onDestroyView unregisters. Each control
 * change flips the RemoteUserConfig item, writes it back through the helper and posts an
 * "action_meeting_control" event carrying a JSON MeetingMsgBean for a subscriber to deliver. An
 * "action_meeting_refresh" event reloads the list.
 */
package com.zenrino.www.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.activity.SelectShareActivity;
import com.zenrino.www.adapter.MeetingMemberListAdapter;
import com.zenrino.www.bean.MeetingMsgBean;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.constant.Constants;
import com.zenrino.www.helper.ConfigHelper;
import com.zenrino.www.widget.remoteuser.RemoteUserConfig;
import com.zenrino.www.widget.remoteuser.RemoteUserConfigHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.dcloud.common.util.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 房间成员fragment
 */
public class MeetingMemberFragment extends BaseAppFragment {

    private static final String TAG = "MeetingMemberFragment";
    private RelativeLayout mRlSearch;
    private EditText mEtSearchKey;
    private ImageView mIvSearch;
    private RecyclerView mRcvList;
    private LinearLayout mLlBottom;
    private Button mBtnMute;
    private Button mBtnInvite;

    private MeetingMemberListAdapter memberListAdapter;
    /**
     * Same list object the helper returns, replaced in onResume and on refresh events; toSearch
     * and the mute-all handler iterate it, so they assume onResume has loaded it first.
     */
    private List<RemoteUserConfig> remoteUserConfigList;

    /**
     * IM login id, compared with each row's identifier to tell the user's own row from others.
     */
    private String loginUser;
    /**
     * Local copy of the helper's mute-all flag; read from the helper on creation and written back
     * there on every toggle, so the button label survives the fragment being recreated.
     */
    private boolean isMuteAll = false;
    private boolean creator;  //是否为房主
    /**
     * Overwritten from the arguments, where getString yields null if "room_id" was never put; the
     * value is appended to every share link.
     */
    private String roomId = "";
    private String groupId;
    /**
     * Created on the first invite tap and cached, so later taps reuse the same dialog and
     * listeners.
     */
    private AlertDialog mShareDialog;


    /**
     * 创建fragment
     */
    public static MeetingMemberFragment newInstance(String roomId, boolean creator, String groupId) {

        // Keys here must match those read back in onFragmentCreated.
        Bundle args = new Bundle();
        MeetingMemberFragment fragment = new MeetingMemberFragment();
        args.putString("room_id", roomId);
        args.putBoolean("creator", creator);
        args.putString("group_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_meeting_member_list;
    }

    @Override
    protected void initView(View view) {
        mRlSearch = view.findViewById(R.id.rl_search);
        mEtSearchKey = view.findViewById(R.id.et_search_key);
        mIvSearch = view.findViewById(R.id.iv_search);
        mRcvList = view.findViewById(R.id.rcv_list);
        mLlBottom = view.findViewById(R.id.ll_bottom);
        mBtnMute = view.findViewById(R.id.btn_mute);
        mBtnInvite = view.findViewById(R.id.btn_invite);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false);
        mRcvList.setLayoutManager(linearLayoutManager);
        // The adapter starts with no rows; onResume supplies the member list.
        memberListAdapter = new MeetingMemberListAdapter(mContext);
        mRcvList.setAdapter(memberListAdapter);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            roomId = bundle.getString("room_id");
            creator = bundle.getBoolean("creator", false);
            groupId = bundle.getString("group_id");
        }
        // Paired with unregister in onDestroyView; onMeetingActionEvent only receives events while
        // registered.
        EventBus.getDefault().register(this);
        loginUser = TIMManager.getInstance().getLoginUser();
        // Taken from the helper rather than defaulting, so a room already muted shows the "cancel
        // mute all" label.
        isMuteAll = RemoteUserConfigHelper.getInstance().isMuteAll();
        // Only the creator sees the mute-all button; setListener attaches its handler only in the
        // same case.
        mBtnMute.setVisibility(creator ? View.VISIBLE : View.GONE);
        if (isMuteAll) {
            mBtnMute.setText(Utils.getApp().getString(R.string.cancel_mute_all_member));
        } else {
            mBtnMute.setText(Utils.getApp().getString(R.string.mute_all_member));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so changes made while paused appear; this shows the full list
        // even if a search key is still typed.
        remoteUserConfigList = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
        // 更新列表数据
        memberListAdapter.setUserInfoList(remoteUserConfigList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingActionEvent(EventBean event) {
        // Events with other actions, including the "action_meeting_control" events this fragment
        // posts itself, fall through the check below and are ignored.
        if (event == null) {
            return;
        }

        if ("action_meeting_refresh".equals(event.getAction())) {
            //刷新头像，像状态开关
            LogUtils.dTag(TAG, "---onMeetingActionEvent-->" + event.getActionStr());
            remoteUserConfigList = RemoteUserConfigHelper.getInstance().getRemoteUserConfigList();
            memberListAdapter.setUserInfoList(remoteUserConfigList);
        }
    }

    @Override
    protected void setListener() {
        memberListAdapter.setClickItemListener(new MeetingMemberListAdapter.ClickItemListener() {
            @Override
            public void onClickVoiceItem(RemoteUserConfig item) {

                // Own row: flips the local microphone, mirrors it into ConfigHelper's audio config
                // and sends TYPE_SET_INFO with an empty receiver. Content is "1" when audio ends
                // up off, e.g. enabled true becomes false and "1" is sent.
                if (item.getUserProfile().getIdentifier().equals(loginUser)) {
                    //自己点击麦克风
                    if (item != null) {
                        item.setEnableAudio(!item.isEnableAudio());
                        RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(item);
                        //同步本地麦克风状态
                        ConfigHelper.getInstance().getAudioConfig().setEnableAudio(item.isEnableAudio());
                        sendCustomMsg(Constants.MsgType.TYPE_SET_INFO, !item.isEnableAudio() ? "1" : "0", "");
                    }
                } else {
                    //房主控制其他成员的麦克风
                    if (creator && item != null) {
                        item.setEnableAudio(!item.isEnableAudio());
                        RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(item);
                        sendCustomMsg(Constants.MsgType.TYPE_VOICE, !item.isEnableAudio() ? "1" : "0",
                                item.getUserProfile().getIdentifier());
                    }
                }
            }

            @Override
            public void onClickVideoItem(RemoteUserConfig item) {
                // Own camera: besides updating the helper and ConfigHelper's video config, the new
                // state is stored in SPUtils under "sp_meeting_video_open". Unlike the audio
                // toggle, the receiver is loginUser rather than empty.
                if (item.getUserProfile().getIdentifier().equals(loginUser)) {
                    //自己点击视频状态
                    if (item != null) {
                        item.setEnableVideo(!item.isEnableVideo());
                        //记录最新摄像头关闭状态
                        SPUtils.getInstance().put("sp_meeting_video_open", item.isEnableVideo());
                        RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(item);
                        //同步本地摄像头状态
                        ConfigHelper.getInstance().getVideoConfig().setEnableVideo(item.isEnableVideo());
                        sendCustomMsg(Constants.MsgType.TYPE_SET_INFO, !item.isEnableVideo() ? "1" : "0", loginUser);
                    }
                } else {
                    //房主控制其他成员的视频
                    if (creator && item != null) {
                        item.setEnableVideo(!item.isEnableVideo());
                        RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(item);
                        sendCustomMsg(Constants.MsgType.TYPE_VIDEO, !item.isEnableVideo() ? "1" : "0",
                                item.getUserProfile().getIdentifier());
                    }
                }
            }
        });
        if (creator) {
            mBtnMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lifting mute-all re-enables audio on every row including the user's own,
                    // turns local audio back on through ConfigHelper, clears the helper's flag and
                    // sends TYPE_ALL with "0".
                    if (isMuteAll) {
                        //取消全体静音，所有成员开麦
                        isMuteAll = false;
                        mBtnMute.setText(Utils.getApp().getString(R.string.mute_all_member));

                        for (RemoteUserConfig item : remoteUserConfigList) {
                            if (item != null) {
                                item.setEnableAudio(true);
                                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(item);
                            }
                        }
                        //开启本地
                        ConfigHelper.getInstance().getAudioConfig().setEnableAudio(true);
                        RemoteUserConfigHelper.getInstance().setMuteAll(false);
                        sendCustomMsg(Constants.MsgType.TYPE_ALL, "0", "");
                    } else {
                        //全体静音并关麦
                        isMuteAll = true;
                        mBtnMute.setText(Utils.getApp().getString(R.string.cancel_mute_all_member));
                        for (RemoteUserConfig item : remoteUserConfigList) {
                            //除自己外全部关麦
                            if (item != null && !item.getUserProfile().getIdentifier().equals(loginUser)) {
                                item.setEnableAudio(false);
                                RemoteUserConfigHelper.getInstance().updateRemoteUserConfig(item);
                            }
                        }
                        RemoteUserConfigHelper.getInstance().setMuteAll(true);
                        sendCustomMsg(Constants.MsgType.TYPE_ALL, "1", "");
                    }
                    //刷新UI
                    memberListAdapter.notifyDataSetChanged();
                }
            });
        }

        mEtSearchKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the search box focus when tapped so typing goes into it.
                mEtSearchKey.setFocusable(true);
                mEtSearchKey.requestFocus();
            }
        });

        mEtSearchKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters again after every edit, so clearing the text restores the full list.
                toSearch(s.toString());

            }
        });

        mBtnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildShareDialog();
            }
        });
    }

    /**
     * 发送自定义消息 给群所有人
     *
     * @param msgType  消息类型
     * @param receiver 指定用户的userId，发送单人消息
     */
    private void sendCustomMsg(int msgType, String content, String receiver) {

        // Nothing is sent from here directly; the message is serialised with fastjson into the
        // event's actionStr and handed over EventBus to a subscriber of "action_meeting_control".
        // Content "1" means off or muted and "0" means on.
        MeetingMsgBean msgBean = new MeetingMsgBean();
        msgBean.setMsgType(msgType);
        msgBean.setContent(content);
        msgBean.setReceiver(receiver);
        EventBean event = new EventBean();
        event.setAction("action_meeting_control");
        event.setActionStr(JSON.toJSONString(msgBean));
        EventBus.getDefault().post(event);
    }

    /**
     * @param key 查询视频会议人员
     */
    private void toSearch(String key) {
        // A fresh list is always handed to the adapter, so filtering never changes
        // remoteUserConfigList itself.
        ArrayList<RemoteUserConfig> list = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            //按昵称或账号筛选
            for (RemoteUserConfig item : remoteUserConfigList) {
                // Case-sensitive substring match on nickname or identifier: key "li" matches
                // nickname "alice" but not "Li". Every row is expected to have a non-null
                // nickname.
                if (item.getUserProfile().getNickName().contains(key) ||
                        item.getUserProfile().getIdentifier().contains(key)) {
                    list.add(item);
                }
            }
        } else {
            // An empty key shows every member.
            list.addAll(remoteUserConfigList);
        }
        //刷新数据
        memberListAdapter.setUserInfoList(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 邀请好友
     */
    private void buildShareDialog() {
        // Only the first call builds the view and wires the listeners; later calls just show the
        // cached dialog.
        if (mShareDialog == null) {
            mShareDialog = PopWindowUtil.buildFullScreenDialog(getActivity());
            View dialogView = View.inflate(mContext, R.layout.meeting_share_pop_menu, null);
            // Tapping the dialog background dismisses it.
            dialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                }
            });
            dialogView.findViewById(R.id.ll_share_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    shareQQ();
                }
            });
            dialogView.findViewById(R.id.ll_share_wx).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    shareWeiXin();
                }
            });
            dialogView.findViewById(R.id.ll_share_app).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    // The in-app share screen gets both room and group ids so the invite can name
                    // the meeting.
                    Intent intent = new Intent(mContext, SelectShareActivity.class);
                    intent.putExtra("room_id", roomId);
                    intent.putExtra("group_id", groupId);
                    startActivity(intent);
                }
            });
            dialogView.findViewById(R.id.ll_share_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText(null, ApiConstant.URL_IM_REDIRECT_SHARE + roomId);
                    // 将ClipData内容放到系统剪贴板里。
                    clipboardManager.setPrimaryClip(mClipData);
                    ToastUtils.showLong("复制成功");
                }
            });
            dialogView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareDialog.dismiss();
                }
            });
            mShareDialog.setContentView(dialogView);
        } else {
            mShareDialog.show();
        }
    }

    /**
     * 分享到QQ
     */
    private void shareQQ() {
        // Each tap creates a new Tencent instance; the bundle carries a title and summary
        // formatted with roomId and a target URL pointing at the room link.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                ReflectUtils.getApplicationContext(), Utils.getApp().getPackageName() + ".uikit.fileprovider");
        Bundle bundle = new Bundle();
        // 分享的类型
        bundle.putInt("req_type", 1);
        //分享的标题
        bundle.putString("title", String.format(
                Utils.getApp().getString(R.string.share_meeting_title), roomId));
        //分享的副标题
        bundle.putString("summary", Utils.getApp().getString(R.string.share_meeting_subTitle)
                + "\n\n" + String.format(Utils.getApp().getString(R.string.share_meeting_room_id), roomId));
        bundle.putString("targetUrl", ApiConstant.URL_IM_REDIRECT_SHARE + roomId);
        //手Q客户端顶部，替换“返回”按钮文字，如果为空，用返回代替
        bundle.putString("appName", Utils.getApp().getString(R.string.app_name));
        bundle.putInt("cflag", 2);
        // The callback only logs completion or errors; a cancelled share is ignored.
        tencent.shareToQQ(getActivity(), bundle, new IUiListener() {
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
     * 分享到微信
     */
    private void shareWeiXin() {
        // A new API object is created and registered on each share; if WeChat is not installed, a
        // toast is shown and nothing is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastShortMessage("未安装微信");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = ApiConstant.URL_IM_REDIRECT_SHARE + roomId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = String.format(Utils.getApp().getString(R.string.share_meeting_title), roomId);
        msg.description = Utils.getApp().getString(R.string.share_meeting_subTitle) + "\n\n"
                + String.format(Utils.getApp().getString(R.string.share_meeting_room_id), roomId);
        // The app logo is decoded and converted to bytes to serve as the link card's thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(Utils.getApp().getResources(), R.mipmap.app_logo);
        msg.thumbData = ImageUtil.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WXSceneSession sends the link to a chat conversation rather than a timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

}
