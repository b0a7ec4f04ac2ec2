// Stand-in for the TRTC SDK's TRTCCloud (the served LiteAV aar is native code that cannot load on the JVM).
// A plain camera, renderer and media server inside the process: the state tests read is kept in the public
// fields below, the settings no test reads have no effect; enterRoom answers onEnterRoom(elapsed ms) and
// exitRoom answers onExitRoom(0), both on the main thread; custom command messages are accepted while in the
// room; frames given to sendCustomVideoData are handed to the local render listener, as the SDK renders the
// local video. No camera or screen pixels exist here: the camera preview and the screen capture are both only
// recorded as running, so startScreenCapture never fails with -1308. No other member joins by itself: tests
// play remote users through the listener. See README.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean customVideoCapture;

    // 记录的状态（替身专用，测试读取）
    public volatile TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams roomParams;  // null = 不在房间
    public int audioRoute;
    public boolean localAudioStarted;
    public boolean localAudioMuted;
    public boolean frontCamera = true;
    public TXCloudVideoView localPreviewView;  // null = 未预览
    public volatile int customVideoFrameCount;
    public volatile TRTCCloudListener.TRTCVideoRenderListener localVideoRenderListener;
    public TRTCCloudDef.TRTCVideoEncParam screenCaptureEncParam;  // null = 未共享屏幕
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final List<byte[]> sentCustomCmdMsgs = new ArrayList<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.listener = null;
            sInstance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        roomParams = params;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null && roomParams == params) {
                    l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            }
        });
    }

    public void exitRoom() {
        if (roomParams == null) {
            return;
        }
        roomParams = null;
        remoteViews.clear();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null) {
                    l.onExitRoom(0);
                }
            }
        });
    }

    // 以下设置在这里没有作用：没有真实的媒体流
    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setLocalViewMirror(int mirrorType) {
    }

    public void setSystemVolumeType(int type) {
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void enableAudioEarMonitoring(boolean enable) {
    }

    public void setRemoteVideoRenderListener(String userId, int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
    }

    public void stopRemoteSubStreamView(String userId) {
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void startLocalAudio(int quality) {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        localPreviewView = view;
    }

    public void stopLocalPreview() {
        localPreviewView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void enableCustomVideoCapture(boolean enable) {
        customVideoCapture = enable;
    }

    /** 自定义采集的帧：只在开启自定义采集时收下，并交给本地渲染回调 */
    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
        if (!customVideoCapture) {
            return;
        }
        customVideoFrameCount++;
        TRTCCloudListener.TRTCVideoRenderListener l = localVideoRenderListener;
        if (l != null) {
            TRTCCloudDef.TRTCParams params = roomParams;
            l.onRenderVideoFrame(params != null ? params.userId : "", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, frame);
        }
    }

    public void setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        localVideoRenderListener = listener;
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        screenCaptureEncParam = encParam;
    }

    public void stopScreenCapture() {
        screenCaptureEncParam = null;
    }

    public boolean sendCustomCmdMsg(int cmdID, byte[] data, boolean reliable, boolean ordered) {
        if (roomParams == null) {
            return false;
        }
        sentCustomCmdMsgs.add(data);
        return true;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }
}
