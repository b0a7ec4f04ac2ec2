/*
 * Wraps one TRTCCloud instance for the local participant. initTRTCManager applies settings from
 * ConfigHelper, and thin methods enter and leave the room, control local audio, camera preview,
 * screen sharing and custom messages. The constructor installs one internal TRTC listener whose
 * callbacks each go through deliver to the current TRTCCloudManagerListener, so a listener set
 * later still gets later events. destroy detaches the SDK listener and drops both callbacks, after
 * which nothing is forwarded. The camera side is tracked here because switchCamera takes no side.
 */
package com.zenrino.www.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zenrino.www.bean.AudioConfig;
import com.zenrino.www.bean.VideoConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * TRTC 本地一端：进出房间、本地音视频、屏幕共享、自定义消息；
 * TRTC 的回调（SDK 在主线程回调）转给 TRTCCloudManagerListener
 */
public class TRTCCloudManager {
    //自定义消息的命令字
    private static final int CUSTOM_CMD_ID = 1;
    //音量提示间隔（毫秒）
    private static final int VOLUME_EVALUATION_INTERVAL = 300;

    private final TRTCCloud mTRTCCloud;
    /**
     * Params and scene are fixed at construction, and every enterRoom call uses them.
     */
    private final TRTCCloudDef.TRTCParams mTRTCParams;
    private final int mAppScene;
    private IView mIView;
    /**
     * Set through setTRTCListener; events that arrive before it is set are dropped.
     */
    private TRTCCloudManagerListener mTRTCListener;
    private TXCloudVideoView mLocalPreviewView;
    /**
     * Starts as front; startLocalPreview reads it and switchCamera flips it.
     */
    private boolean mIsFrontCamera = true;

    public TRTCCloudManager(Context context, TRTCCloud trtcCloud, TRTCCloudDef.TRTCParams params, int appScene) {
        mTRTCCloud = trtcCloud;
        mTRTCParams = params;
        mAppScene = appScene;
        // mCloudListener is a field initializer, so it is already assigned when the constructor
        // body runs.
        mTRTCCloud.setListener(mCloudListener);
    }

    public void setViewListener(IView view) {
        mIView = view;
    }

    public void setTRTCListener(TRTCCloudManagerListener listener) {
        mTRTCListener = listener;
    }

    /**
     * 按视频/音频配置设置 SDK
     *
     * @param customCapture 是否自定义视频采集
     * @param receivedAudio 是否自动接收远端音频
     * @param receivedVideo 是否自动接收远端视频
     */
    public void initTRTCManager(boolean customCapture, boolean receivedAudio, boolean receivedVideo) {
        // Settings come from the shared VideoConfig instance, so edits to that object take effect
        // on the next call here.
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = videoConfig.getVideoResolution();
        // The orientation flag chooses portrait or landscape encoding for the same resolution.
        encParam.videoResolutionMode = videoConfig.isVideoVertical()
                ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE;
        encParam.videoFps = videoConfig.getVideoFps();
        encParam.videoBitrate = videoConfig.getVideoBitrate();
        mTRTCCloud.setVideoEncoderParam(encParam);

        TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
        qosParam.preference = videoConfig.getQosPreference();
        mTRTCCloud.setNetworkQosParam(qosParam);

        mTRTCCloud.setLocalViewFillMode(videoConfig.isVideoFillMode()
                ? TRTCCloudDef.TRTC_VIDEO_FILLMODE_FILL : TRTCCloudDef.TRTC_VIDEO_FILLMODE_FIT);
        mTRTCCloud.setLocalViewMirror(videoConfig.getMirrorType());
        // Sets whether remote audio and remote video are received automatically.
        mTRTCCloud.setDefaultStreamRecvMode(receivedAudio, receivedVideo);
        mTRTCCloud.enableCustomVideoCapture(customCapture);

        // Volume reports arrive every 300 ms through onUserVoiceVolume and are forwarded; the view
        // is then told that evaluation is on.
        mTRTCCloud.enableAudioVolumeEvaluation(VOLUME_EVALUATION_INTERVAL);
        if (mIView != null) {
            mIView.onAudioVolumeEvaluationChange(true);
        }
    }

    public void setSystemVolumeType(int type) {
        mTRTCCloud.setSystemVolumeType(type);
    }

    /**
     * @param handFree true 扬声器，false 听筒
     */
    public void enableAudioHandFree(boolean handFree) {
        mTRTCCloud.setAudioRoute(handFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void enableEarMonitoring(boolean enable) {
        mTRTCCloud.enableAudioEarMonitoring(enable);
    }

    public void startLocalAudio() {
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        // The 16 kHz setting selects speech quality; otherwise the default quality is used.
        mTRTCCloud.startLocalAudio(audioConfig.isEnable16KSampleRate()
                ? TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH : TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
    }

    public void stopLocalAudio() {
        mTRTCCloud.stopLocalAudio();
    }

    public void muteLocalAudio(boolean mute) {
        mTRTCCloud.muteLocalAudio(mute);
        // The view is told after the SDK call, so its shown mute state follows the setting just
        // applied.
        if (mIView != null) {
            mIView.onMuteLocalAudio(mute);
        }
    }

    public void enterRoom() {
        mTRTCCloud.enterRoom(mTRTCParams, mAppScene);
    }

    public void exitRoom() {
        mTRTCCloud.exitRoom();
    }

    public void setLocalPreviewView(TXCloudVideoView view) {
        mLocalPreviewView = view;
    }

    public void startLocalPreview() {
        // Uses the view passed to setLocalPreviewView, which has to be called first.
        mTRTCCloud.startLocalPreview(mIsFrontCamera, mLocalPreviewView);
    }

    public void stopLocalPreview() {
        mTRTCCloud.stopLocalPreview();
    }

    public void switchCamera() {
        mTRTCCloud.switchCamera();
        // The flag stays correct only while every camera switch goes through this method.
        mIsFrontCamera = !mIsFrontCamera;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        mTRTCCloud.startScreenCapture(encParam, shareParams);
    }

    public void stopScreenCapture() {
        mTRTCCloud.stopScreenCapture();
    }

    /**
     * 本地视频帧回调（自定义渲染），I420 数据
     */
    public void setLocalVideoRenderListener(TRTCCloudListener.TRTCVideoRenderListener listener) {
        // Frames arrive as I420 byte arrays, the format TestRenderVideoFrame converts.
        mTRTCCloud.setLocalVideoRenderListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420,
                TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, listener);
    }

    /**
     * 发送自定义消息（MeetingMsgBean 的 JSON）给房间里的其他人
     */
    public void sendCustomMsg(String json) {
        // The JSON is sent as UTF-8 bytes under command id 1, with the reliable and ordered flags
        // both true.
        mTRTCCloud.sendCustomCmdMsg(CUSTOM_CMD_ID, json.getBytes(StandardCharsets.UTF_8), true, true);
    }

    public void destroy() {
        // The SDK listener is cleared first and then both callbacks, so nothing is forwarded after
        // destroy.
        mTRTCCloud.setListener(null);
        mTRTCListener = null;
        mIView = null;
    }

    /**
     * Lets each callback be written as one lambda, which deliver runs only while a listener
     * exists.
     */
    private interface Event {
        void send(TRTCCloudManagerListener listener);
    }

    //destroy 之后不再转发
    private void deliver(Event event) {
        // The field is read on every event, so setting or clearing the listener applies from the
        // next callback on.
        if (mTRTCListener != null) {
            event.send(mTRTCListener);
        }
    }

    /**
     * Every override passes its arguments unchanged to the method of the same name on
     * TRTCCloudManagerListener.
     */
    private final TRTCCloudListener mCloudListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            deliver(l -> l.onEnterRoom(result));
        }

        @Override
        public void onExitRoom(int reason) {
            deliver(l -> l.onExitRoom(reason));
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            deliver(l -> l.onError(errCode, errMsg, extraInfo));
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            deliver(l -> l.onRemoteUserEnterRoom(userId));
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            deliver(l -> l.onRemoteUserLeaveRoom(userId, reason));
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            deliver(l -> l.onUserVideoAvailable(userId, available));
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            deliver(l -> l.onUserSubStreamAvailable(userId, available));
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            deliver(l -> l.onUserAudioAvailable(userId, available));
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            deliver(l -> l.onFirstVideoFrame(userId, streamType, width, height));
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            deliver(l -> l.onUserVoiceVolume(userVolumes, totalVolume));
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
            deliver(l -> l.onNetworkQuality(localQuality, remoteQuality));
        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
            deliver(l -> l.onStatistics(statistics));
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            deliver(l -> l.onConnectOtherRoom(userId, errCode, errMsg));
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            deliver(l -> l.onDisConnectOtherRoom(errCode, errMsg));
        }

        @Override
        public void onAudioEffectFinished(int effectId, int code) {
            deliver(l -> l.onAudioEffectFinished(effectId, code));
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            deliver(l -> l.onRecvCustomCmdMsg(userId, cmdID, seq, message));
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            deliver(l -> l.onRecvSEIMsg(userId, data));
        }
    };

    /**
     * 本地一端的界面回调
     */
    public interface IView {
        /**
         * initTRTCManager calls this with true once volume evaluation is enabled.
         */
        void onAudioVolumeEvaluationChange(boolean isOpen);

        void onStartLinkMic();

        void onMuteLocalVideo(boolean isMute);

        /**
         * muteLocalAudio calls this with the mute flag it has just applied.
         */
        void onMuteLocalAudio(boolean isMute);

        void onSnapshotLocalView(Bitmap bitmap);
    }
}
