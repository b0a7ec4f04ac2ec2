/*
 * Mutable audio settings bean; its defaults (16 kHz sample rate on, microphone on, other flags
 * off, volume type 0) hold until a cached copy replaces them, and changes persist only when
 * saveCache runs.
 */
package com.zenrino.www.bean;

import com.blankj.utilcode.util.CacheDiskUtils;

import java.io.Serializable;

/**
 * 音频设置。One shared instance (ConfigHelper); saveCache writes it to the disk cache, from which
 * ConfigHelper loads it on first use.
 */
public class AudioConfig implements Serializable {
    /**
     * A fixed serialVersionUID keeps already cached copies readable after compatible field
     * changes; a mismatch would make loading them fail.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The same key is used to save and to load, so changing it leaves existing cached settings
     * unreachable.
     */
    public static final String CACHE_KEY = "audio_config";

    private boolean enable16KSampleRate = true;
    // TRTC system-volume type, 0 = auto
    private int audioVolumeType;
    // 本地麦克风是否打开
    private boolean enableAudio = true;
    private boolean enableEarMonitoring;
    private boolean recording;
    // true = 听筒, false = 扬声器
    private boolean audioEarpieceMode;

    public void saveCache() {
        // Writes the whole object, every field included, so call it after each change that must
        // survive a restart.
        CacheDiskUtils.getInstance().put(CACHE_KEY, this);
    }

    public boolean isEnable16KSampleRate() {
        return enable16KSampleRate;
    }

    public void setEnable16KSampleRate(boolean enable16KSampleRate) {
        this.enable16KSampleRate = enable16KSampleRate;
    }

    public void setAudioVolumeType(int audioVolumeType) {
        this.audioVolumeType = audioVolumeType;
    }

    public boolean isEnableAudio() {
        return enableAudio;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public boolean isEnableEarMonitoring() {
        return enableEarMonitoring;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isAudioEarpieceMode() {
        return audioEarpieceMode;
    }

    public void setAudioEarpieceMode(boolean audioEarpieceMode) {
        this.audioEarpieceMode = audioEarpieceMode;
    }
}
