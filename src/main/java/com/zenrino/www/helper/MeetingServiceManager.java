/*
 * Sends meeting lifecycle requests to the server with OkGo and opens the video room screen when
 * the server allows it. createMeeting and joinMeeting show a spinner, post to the meetings API,
 * and on a success code pass the returned meeting data to startJoinRoomInternal. That method
 * builds the TRTCVideoRoomActivity intent from the data plus the SDK app id, account and user
 * signature stored in SPUtils. recordMeeting and stopMeeting post to per-meeting endpoints and
 * take no action on the reply. One hud field holds the spinner for both loading calls.
 */
package com.zenrino.www.helper;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenrino.www.activity.TRTCVideoRoomActivity;
import com.zenrino.www.bean.CreateMeetingBean;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.constant.Constants;
import com.zenrino.www.http.JsonCallback;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.trtc.TRTCCloudDef;

public class MeetingServiceManager {
    private Context mContext;
    /**
     * Set by showLoading and read by hideLoading; null until the first showLoading call.
     */
    private KProgressHUD hud;


    public MeetingServiceManager(Context context) {
        mContext = context;
    }

    protected void showLoading() {
        hud = KProgressHUD.create(mContext).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .show();
    }

    protected void hideLoading() {
        // The checks let hideLoading run before any showLoading, or after the spinner is already
        // gone, without error.
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    public void createMeeting() {
        showLoading();
        OkGo.<CreateMeetingBean>post(ApiConstant.URL_CREATE_MEETINGS).
                execute(new JsonCallback<CreateMeetingBean>() {
                    @Override
                    public void onSuccess(Response<CreateMeetingBean> response) {
                        hideLoading();
                        CreateMeetingBean meetingBean = response.body();
                        // A null body does nothing beyond hiding the spinner; a non-success code
                        // shows the server's msg text as a toast.
                        if (meetingBean != null) {
                            if (meetingBean.getCode() == ApiConstant.SUCCESS_CODE) {
                                CreateMeetingBean.DataBean dataBean = response.body().getData();
                                // A success code with null data opens nothing and shows no
                                // message.
                                if (dataBean != null) {
                                    startJoinRoomInternal(dataBean);
                                }
                            } else {
                                ToastUtils.showShort(meetingBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<CreateMeetingBean> response) {
                        // JsonCallback's own error handling runs first, then the spinner is
                        // dismissed.
                        super.onError(response);
                        hideLoading();

                    }
                });
    }

    public void recordMeeting(int meetingId) {
        // The path is built from the meeting id; e.g. id 42 posts to URL_MEETINGS +
        // "/42/recording".
        OkGo.<String>post(ApiConstant.URL_MEETINGS + "/" + meetingId + "/recording").
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }

    public void stopMeeting(int meetingId) {
        // Same path pattern as recordMeeting, ending in "/stop", with the reply parsed as
        // CreateMeetingBean and then ignored.
        OkGo.<CreateMeetingBean>post(ApiConstant.URL_MEETINGS + "/" + meetingId + "/stop").
                execute(new JsonCallback<CreateMeetingBean>() {
                    @Override
                    public void onSuccess(Response<CreateMeetingBean> response) {
                    }
                });
    }

    public void joinMeeting(int meetingId) {
        showLoading();
        OkGo.<CreateMeetingBean>post(ApiConstant.URL_MEETINGS + "/" + meetingId + "/join").
                execute(new JsonCallback<CreateMeetingBean>() {
                    @Override
                    public void onSuccess(Response<CreateMeetingBean> response) {
                        hideLoading();
                        CreateMeetingBean meetingBean = response.body();
                        if (meetingBean != null) {
                            if (meetingBean.getCode() == ApiConstant.SUCCESS_CODE) {
                                CreateMeetingBean.DataBean data = meetingBean.getData();
                                // Joining goes ahead only when the state key equals ON_GOING. Any
                                // other state shows the state's display name. Missing data or
                                // state is reported as an invalid meeting number.
                                if (data != null && data.getState() != null) {
                                    CreateMeetingBean.DataBean.StateBean state = data.getState();
                                    if (state.getKey() == Constants.MeetingStatus.ON_GOING) {
                                        startJoinRoomInternal(data);
                                    } else {
                                        ToastUtils.showShort(state.getName());
                                    }
                                } else {
                                    ToastUtils.showShort("会议号无效");
                                }
                            } else {
                                ToastUtils.showShort(meetingBean.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<CreateMeetingBean> response) {
                        super.onError(response);
                        hideLoading();
                    }
                });
    }

    private void startJoinRoomInternal(CreateMeetingBean.DataBean dataBean) {

        Intent inte = new Intent(mContext, TRTCVideoRoomActivity.class);
        // Credentials are read from SPUtils on every launch, so the values stored most recently
        // are the ones used.
        int sdkAppId = SPUtils.getInstance().getInt("txSDKAppId");
        String userId = SPUtils.getInstance().getString("account");
        String userSig =
                SPUtils.getInstance().getString("userSig");
        inte.putExtra("sdk_app_id", sdkAppId);
        inte.putExtra("user_sig", userSig);
        // meetingId must be decimal digits within int range; anything else throws
        // NumberFormatException out of the success callback.
        inte.putExtra("room_id", Integer.parseInt(dataBean.getMeetingId()));
        inte.putExtra("user_id", userId);
        inte.putExtra("group_id", dataBean.getImGroupId());
        inte.putExtra("creator", dataBean.isCreator());
        inte.putExtra("from_page", true);
        // The remaining extras pass fixed settings to the room screen: the video-call scene,
        // screen capture off, and audio and video received automatically.
        inte.putExtra("app_scene", TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        inte.putExtra("screen_capture", false);
        inte.putExtra("auto_audio_volumeType", 0);
        inte.putExtra("EarpieceMode", false);
        inte.putExtra("auto_received_video", true);
        inte.putExtra("auto_received_audio", true);
        mContext.startActivity(inte);

    }
}
