/*
 * Starts and stops remote video and lays out the cloud mixed stream. mPlayingStreams records each
 * user's playing stream types in arrival order; remoteUserVideoAvailable adds to it and plays only
 * the main stream, drawing to the given view or, in custom mode, through a TestRenderVideoFrame on
 * a new TextureView. The unavailable, leave and destroy paths remove entries and call stopStream,
 * which also ends any custom render. updateCloudMixtureParams reads the same map, so it should run
 * after those changes to reflect them.
 */
package com.zenrino.www.widget.remoteuser;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.zenrino.www.customcapture.TestRenderVideoFrame;
import com.zenrino.www.helper.ConfigHelper;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 远端画面的播放、停止，以及云端混流的布局
 */
public class TRTCRemoteUserManager {
    //混流画布（竖屏）
    private static final int MIX_WIDTH = 360;
    /**
     * Small tiles are a quarter of the canvas in each direction, so four of them fill the
     * right-hand column (4 × 160 = 640).
     */
    private static final int MIX_HEIGHT = 640;
    private static final int MIX_SMALL_WIDTH = 90;
    private static final int MIX_SMALL_HEIGHT = 160;

    private final TRTCCloud mTRTCCloud;
    private final boolean mIsCustomCaptureAndRender;
    /**
     * Null until setMixUserId runs; the full-canvas mix entry uses this id.
     */
    private String mMixUserId;
    //正在播放的远端流：userId -> 流类型
    private final Map<String, Set<Integer>> mPlayingStreams = new LinkedHashMap<>();
    //自定义渲染的远端主流
    private final Map<String, TestRenderVideoFrame> mCustomRenders = new HashMap<>();

    //画面由调用方分配后传给 remoteUserVideoAvailable，这里用不到 view 的回调
    public TRTCRemoteUserManager(TRTCCloud trtcCloud, IView view, boolean isCustomCaptureAndRender) {
        mTRTCCloud = trtcCloud;
        mIsCustomCaptureAndRender = isCustomCaptureAndRender;
    }

    /**
     * 混流时铺满画布的用户（自己）
     */
    public void setMixUserId(String userId) {
        mMixUserId = userId;
    }

    /**
     * 远端画面可用：主流播放到 view 中（自定义渲染时画到其中的 TextureView），辅流由调用方开始播放
     */
    public void remoteUserVideoAvailable(TIMUserProfile profile, int streamType, TXCloudVideoView videoView) {
        String userId = profile.getIdentifier();
        Set<Integer> streams = mPlayingStreams.get(userId);
        if (streams == null) {
            streams = new LinkedHashSet<>();
            mPlayingStreams.put(userId, streams);
        }
        // add returns false for an already recorded type, so repeats are ignored. Sub streams are
        // recorded so they can be stopped and mixed later, but nothing starts them here.
        if (!streams.add(streamType) || streamType != TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) {
            return;
        }
        if (mIsCustomCaptureAndRender) {
            TestRenderVideoFrame render = new TestRenderVideoFrame(userId, streamType);
            TextureView textureView = new TextureView(videoView.getContext());
            videoView.addVideoView(textureView);
            render.start(textureView);
            mCustomRenders.put(userId, render);
            mTRTCCloud.setRemoteVideoRenderListener(userId, TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420,
                    TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, render);
            // The view is null because frames go to the render listener set just above.
            mTRTCCloud.startRemoteView(userId, null);
        } else {
            mTRTCCloud.startRemoteView(userId, videoView);
        }
    }

    /**
     * 远端画面不可用：停止播放；不在播放的用户（比如自己）不做处理
     */
    public void remoteUserVideoUnavailable(String userId, int streamType) {
        Set<Integer> streams = mPlayingStreams.get(userId);
        // remove returns false when this type was not recorded, which also covers users never
        // seen.
        if (streams == null || !streams.remove(streamType)) {
            return;
        }
        if (streams.isEmpty()) {
            // Dropping an empty entry keeps the user out of the mix layout and out of later stop
            // loops.
            mPlayingStreams.remove(userId);
        }
        stopStream(userId, streamType);
    }

    /**
     * 成员离开：停止他的所有画面，并从成员名单中去掉
     */
    public void removeRemoteUser(String userId) {
        Set<Integer> streams = mPlayingStreams.remove(userId);
        if (streams != null) {
            for (int streamType : streams) {
                stopStream(userId, streamType);
            }
        }
        // The roster entry goes even when no stream was playing.
        RemoteUserConfigHelper.getInstance().removeRemoteUser(userId);
    }

    /**
     * 手动混流模式下：自己铺满画布，其他人的画面依次排在右侧；其他模式下停止混流
     */
    public void updateCloudMixtureParams() {
        if (ConfigHelper.getInstance().getVideoConfig().getCloudMixtureMode()
                != TRTCCloudDef.TRTC_TranscodingConfigMode_Manual) {
            mTRTCCloud.setMixTranscodingConfig(null);
            return;
        }
        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.mode = TRTCCloudDef.TRTC_TranscodingConfigMode_Manual;
        config.videoWidth = MIX_WIDTH;
        config.videoHeight = MIX_HEIGHT;
        TRTCCloudDef.TRTCMixUser self = new TRTCCloudDef.TRTCMixUser();
        self.userId = mMixUserId;
        self.width = MIX_WIDTH;
        self.height = MIX_HEIGHT;
        config.mixUsers.add(self);
        // Example: the first other stream gets x 270, y 0, zOrder 1; the second gets y 160, zOrder
        // 2. A user with both streams takes two tiles in a row.
        int zOrder = 0;
        for (Map.Entry<String, Set<Integer>> entry : mPlayingStreams.entrySet()) {
            for (int streamType : entry.getValue()) {
                TRTCCloudDef.TRTCMixUser user = new TRTCCloudDef.TRTCMixUser();
                user.userId = entry.getKey();
                user.streamType = streamType;
                user.width = MIX_SMALL_WIDTH;
                user.height = MIX_SMALL_HEIGHT;
                user.x = MIX_WIDTH - MIX_SMALL_WIDTH;
                user.y = zOrder * MIX_SMALL_HEIGHT;
                user.zOrder = ++zOrder;
                config.mixUsers.add(user);
            }
        }
        mTRTCCloud.setMixTranscodingConfig(config);
    }

    public void destroy() {
        for (Map.Entry<String, Set<Integer>> entry : mPlayingStreams.entrySet()) {
            for (int streamType : entry.getValue()) {
                stopStream(entry.getKey(), streamType);
            }
        }
        mPlayingStreams.clear();
    }

    private void stopStream(String userId, int streamType) {
        // The sub stream only needs its view stopped; the main stream also ends any custom render
        // and clears its listener.
        if (streamType == TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SUB) {
            mTRTCCloud.stopRemoteSubStreamView(userId);
            return;
        }
        mTRTCCloud.stopRemoteView(userId);
        TestRenderVideoFrame render = mCustomRenders.remove(userId);
        if (render != null) {
            render.stop();
            mTRTCCloud.setRemoteVideoRenderListener(userId, TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420,
                    TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, null);
        }
    }

    /**
     * 远端画面的界面回调
     */
    public interface IView {
        TXCloudVideoView getRemoteUserViewById(String userId, int streamType);

        void onRemoteViewStatusUpdate(String userId, boolean enableVideo);

        void onSnapshotRemoteView(Bitmap bitmap);
    }
}
