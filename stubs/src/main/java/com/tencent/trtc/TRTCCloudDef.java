// Stand-in for the TRTC SDK's TRTCCloudDef (the served LiteAV aar is native code that cannot load on the JVM):
// the constants and parameter structs this project uses. See README.
package com.tencent.trtc;

import java.util.ArrayList;

public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTCRoleAnchor = 20;

    public static final int TRTC_VIDEO_STREAM_TYPE_BIG = 0;
    public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;

    public static final int TRTC_VIDEO_FILLMODE_FILL = 0;
    public static final int TRTC_VIDEO_FILLMODE_FIT = 1;

    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    public static final int TRTC_AUDIO_QUALITY_SPEECH = 1;
    public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;

    public static final int TRTC_VIDEO_PIXEL_FORMAT_I420 = 1;
    public static final int TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY = 2;

    public static final int TRTC_TranscodingConfigMode_Manual = 1;

    public static class TRTCParams {
        public String userId;
        public int roomId;
        public int role;

        // 签名等其余参数只有真实服务端要用
        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.userId = userId;
            this.roomId = roomId;
        }
    }

    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public boolean enableAdjustRes;
    }

    public static class TRTCScreenShareParams {
    }

    public static class TRTCNetworkQosParam {
        public int preference;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    /** 视频帧：I420 数据放在 data 中 */
    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public byte[] data;
        public int width;
        public int height;
        public long timestamp;
    }

    /** 云端混流配置 */
    public static class TRTCTranscodingConfig {
        public int mode;
        public int videoWidth;
        public int videoHeight;
        public ArrayList<TRTCMixUser> mixUsers = new ArrayList<>();
    }

    public static class TRTCMixUser {
        public String userId;
        public int streamType;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
    }
}
