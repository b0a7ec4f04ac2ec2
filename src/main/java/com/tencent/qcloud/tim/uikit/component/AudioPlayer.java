/*
 * Shared player that keeps at most one MediaPlayer alive. startPlay releases the previous player,
 * prepares the new source asynchronously and starts it once it is prepared. The remembered path
 * lets reStartPlay replay the clip after setAudioStreamType changes the output stream. Completion
 * or failure clears both the player and the path.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

/**
 * 语音播放（单例），AudioSensorBinder 据此在扬声器和听筒间切换
 */
public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AudioPlayer sInstance = new AudioPlayer();

    private MediaPlayer mPlayer;
    private String mPlayPath;
    /**
     * Read only when a player is created, so a change affects the next startPlay and not a clip
     * already playing.
     */
    private int mStreamType = AudioManager.STREAM_MUSIC;

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    /**
     * 播放文件或网络地址，先停掉正在播放的
     */
    public void startPlay(String path) {
        // Releasing first keeps two clips from ever playing at once.
        release();
        mPlayPath = path;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(mStreamType);
            mPlayer.setDataSource(path);
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            // Returns at once; onPrepared starts playback, so isPlaying stays false until then.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            TUIKitLog.e(TAG, "startPlay failed: " + e.getMessage());
            // A failure, such as a bad path, also clears the path, so reStartPlay will not retry
            // that source.
            stopPlay();
        }
    }

    /**
     * 停止播放，之后 reStartPlay 不再重播
     */
    public void stopPlay() {
        release();
        mPlayPath = null;
    }

    /**
     * 用当前的音频流类型重新播放当前语音
     */
    public void reStartPlay() {
        // Does nothing after stopPlay or after a clip completes. Example: after
        // setAudioStreamType(STREAM_VOICE_CALL), this replays the clip from the start on that
        // stream.
        if (mPlayPath != null) {
            startPlay(mPlayPath);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * 之后播放使用的音频流（扬声器 STREAM_MUSIC，听筒 STREAM_VOICE_CALL）
     */
    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
