// Stand-in for the TRTC SDK's TRTCCloudListener (the served LiteAV aar cannot load on the JVM): the callbacks
// the project handles, as the TRTCCloud stand-in delivers them (on the main thread). See README.
package com.tencent.trtc;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class TRTCCloudListener {
    public abstract void onEnterRoom(long result);

    public abstract void onExitRoom(int reason);

    public abstract void onError(int errCode, String errMsg, Bundle extraInfo);

    public abstract void onRemoteUserEnterRoom(String userId);

    public abstract void onRemoteUserLeaveRoom(String userId, int reason);

    public abstract void onUserVideoAvailable(String userId, boolean available);

    public abstract void onUserSubStreamAvailable(String userId, boolean available);

    public abstract void onUserAudioAvailable(String userId, boolean available);

    public abstract void onFirstVideoFrame(String userId, int streamType, int width, int height);

    public abstract void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    public abstract void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    public abstract void onStatistics(TRTCStatistics statistics);

    public abstract void onConnectOtherRoom(String userId, int errCode, String errMsg);

    public abstract void onDisConnectOtherRoom(int errCode, String errMsg);

    public abstract void onAudioEffectFinished(int effectId, int code);

    public abstract void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message);

    public abstract void onRecvSEIMsg(String userId, byte[] data);

    /** 视频帧渲染回调 */
    public interface TRTCVideoRenderListener {
        void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
    }
}
