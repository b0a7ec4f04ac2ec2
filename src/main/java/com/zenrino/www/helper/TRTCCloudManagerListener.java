/*
 * Declares the callbacks a TRTC room manager forwards to its listener: room entry and exit,
 * errors, remote users and their audio, video and sub-stream availability, volume levels, network
 * quality, statistics, links to other rooms, and SEI and custom command messages.
 */
package com.zenrino.www.helper;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

/**
 * TRTC 回调监听
 */
public interface TRTCCloudManagerListener {
    /**
     * Per-user volumes come as a list, with the overall volume passed separately.
     */
    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);
    void onEnterRoom(long elapsed);
    void onExitRoom(int reason);
    void onError(int errCode, String errMsg, Bundle extraInfo);
    void onFirstVideoFrame(String userId, int streamType, int width, int height);
    void onAudioEffectFinished(int effectId, int code);
    void onUserSubStreamAvailable(String userId, boolean available);
    void onUserVideoAvailable(String userId, boolean available);
    void onUserAudioAvailable(String userId, boolean available);
    void onRemoteUserEnterRoom(String userId);
    void onRemoteUserLeaveRoom(String userId, int reason);
    void onStatistics(TRTCStatistics statistics);
    void onConnectOtherRoom(String userId, int errCode, String errMsg);
    void onDisConnectOtherRoom(int errCode, String errMsg);
    /**
     * Local quality is passed on its own, remote users' quality as a list.
     */
    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);
    void onRecvSEIMsg(String userId, byte[] message);
    void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message);
}
