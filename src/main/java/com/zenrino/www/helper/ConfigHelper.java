/*
 * Holds the app's single video settings object and single audio settings object. Each getter loads
 * its object lazily from the disk cache under that class's cache key, or takes a new default
 * object when nothing is cached. Later calls return the same instance, so a change made to it is
 * seen by every caller.
 */
package com.zenrino.www.helper;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.zenrino.www.bean.AudioConfig;
import com.zenrino.www.bean.VideoConfig;

/**
 * 音视频设置：每种设置只有一个实例，第一次使用时从缓存读取（没有缓存时用默认值）
 */
public class ConfigHelper {

    private static final ConfigHelper INSTANCE = new ConfigHelper();

    private VideoConfig mVideoConfig;
    private AudioConfig mAudioConfig;

    public static ConfigHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads asking at the same time still load only one instance.
     */
    public synchronized VideoConfig getVideoConfig() {
        if (mVideoConfig == null) {
            mVideoConfig = (VideoConfig) CacheDiskUtils.getInstance().getSerializable(VideoConfig.CACHE_KEY, new VideoConfig());
        }
        return mVideoConfig;
    }

    public synchronized AudioConfig getAudioConfig() {
        if (mAudioConfig == null) {
            mAudioConfig = (AudioConfig) CacheDiskUtils.getInstance().getSerializable(AudioConfig.CACHE_KEY, new AudioConfig());
        }
        return mAudioConfig;
    }
}
