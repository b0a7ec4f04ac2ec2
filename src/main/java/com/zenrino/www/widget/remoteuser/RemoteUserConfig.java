package com.zenrino.www.widget.remoteuser;

import com.tencent.imsdk.TIMUserProfile;

/**
 * 会议中一位成员（包括自己）的状态
 */
public class RemoteUserConfig {
    private TIMUserProfile userProfile;
    //视频流类型：0 主流，2 辅流
    private int streamType;
    private boolean enableAudio = true;
    private boolean enableVideo;

    public RemoteUserConfig(TIMUserProfile userProfile, int streamType) {
        this.userProfile = userProfile;
        this.streamType = streamType;
    }

    public TIMUserProfile getUserProfile() {
        return userProfile;
    }

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }
}
