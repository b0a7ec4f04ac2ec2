/*
 * Holds one member's IM profile plus audio and video flags; audio starts enabled and video starts
 * disabled until set.
 */
package com.zenrino.www.widget.remoteuser;

import com.tencent.imsdk.TIMUserProfile;

/**
 * 会议中一位成员（包括自己）的状态
 */
public class RemoteUserConfig {
    private TIMUserProfile userProfile;
    private boolean enableAudio = true;
    private boolean enableVideo;

    //一位成员一份状态，与 streamType（0 主流，2 辅流）无关
    public RemoteUserConfig(TIMUserProfile userProfile, int streamType) {
        this.userProfile = userProfile;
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
