/*
 * Mutable video settings bean with defaults of resolution code 108, 15 fps, 600 kbps, vertical,
 * qosPreference 1, video enabled and published, and mixing off. A cached copy replaces these
 * defaults, and changes persist only when saveCache runs.
 */
package com.zenrino.www.bean;

import com.blankj.utilcode.util.CacheDiskUtils;

import java.io.Serializable;

/**
 * 视频设置。One shared instance (ConfigHelper); saveCache writes it to the disk cache, from which
 * ConfigHelper loads it on first use.
 */
public class VideoConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps already cached copies readable after compatible field
     * changes; a mismatch would make loading them fail.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The same key is used to save and to load, so changing it leaves existing cached settings
     * unreachable.
     */
    public static final String CACHE_KEY = "video_config";

    // TRTC resolution constant, 108 = 640x360
    private int videoResolution = 108;
    private int videoFps = 15;
    // kbps
    private int videoBitrate = 600;
    private boolean videoVertical = true;
    private boolean videoFillMode;
    private int qosPreference = 1;
    private int mirrorType;
    // 本地摄像头（或屏幕分享）是否在推流
    private boolean enableVideo = true;
    private boolean publishVideo = true;
    // 当前是否是云端混流
    private boolean curIsMix;
    // 云端混流模式，0 = 不混流
    private int cloudMixtureMode;

    public void saveCache() {
        // Serializes every field, runtime flags such as enableVideo and curIsMix included, so
        // those come back on the next load as well.
        CacheDiskUtils.getInstance().put(CACHE_KEY, this);
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public void setVideoFps(int videoFps) {
        this.videoFps = videoFps;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public boolean isVideoVertical() {
        return videoVertical;
    }

    public void setVideoVertical(boolean videoVertical) {
        this.videoVertical = videoVertical;
    }

    public boolean isVideoFillMode() {
        return videoFillMode;
    }

    public void setVideoFillMode(boolean videoFillMode) {
        this.videoFillMode = videoFillMode;
    }

    public int getQosPreference() {
        return qosPreference;
    }

    public void setQosPreference(int qosPreference) {
        this.qosPreference = qosPreference;
    }

    public int getMirrorType() {
        return mirrorType;
    }

    public void setMirrorType(int mirrorType) {
        this.mirrorType = mirrorType;
    }

    public boolean isEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        this.publishVideo = publishVideo;
    }

    public void setCurIsMix(boolean curIsMix) {
        this.curIsMix = curIsMix;
    }

    /**
     * This class has no setter, so the value stays at its default of 0 (no mixing) unless a cached
     * copy carries another.
     */
    public int getCloudMixtureMode() {
        return cloudMixtureMode;
    }
}
