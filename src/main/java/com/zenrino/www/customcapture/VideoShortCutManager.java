/*
 * Captures a still frame from a video by playing it silently on a caller's TextureView and saving
 * what the view shows. shortCutBitmap stores the URL, view and listener and installs the surface
 * listener. When the surface becomes available, initPlayer builds a player, mutes music and
 * prepares asynchronously; onPrepared starts playback and seeks to 1.5% of the duration. Once a
 * positive video size is known, each size change or frame update copies the view into a bitmap and
 * saves it as a JPEG. A file over 30000 bytes is reported to the listener, and then the player is
 * released and the volume restored. All state lives in the one shared instance, so a new request
 * replaces the previous URL, view and listener.
 */
package com.zenrino.www.customcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;

import com.android.player.CommonPlayer;
import com.android.player.IPlayer;
import com.android.player.PlayerAttributes;
import com.android.player.PlayerType;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 *  视频截图的管理类
 */
public class VideoShortCutManager {

    private static final String TAG = VideoShortCutManager.class.getSimpleName();

    private TextureView mVideoView;
    private CommonPlayer mPlayer;
    private Surface mSurface;
    private String mUrl;
    /**
     * Created lazily by getInstance; every caller shares this object and its fields.
     */
    private static VideoShortCutManager shortCutManager;

    /**
     * Set only by onVideoSizeChanged and left at 0 until the player reports a size, which keeps
     * onSurfaceTextureUpdated from capturing before the size is known.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    // 截图静音前的音乐音量，-1 表示未静音
    private int mMusicVolume = -1;

    /**
     * The handler does nothing with this message except post it again; it is removed whenever the
     * player is released or replaced.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MAX_PROGRESS = 1000;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static VideoShortCutManager getInstance(){
        if (null == shortCutManager){
            shortCutManager = new VideoShortCutManager();
        }

        return shortCutManager;
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Wraps the view's SurfaceTexture so initPlayer can give it to the player as its video
            // output.
            mSurface = new Surface(surface);
            initPlayer();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself after this
            // callback.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (mVideoWidth > 0 && mVideoHeight > 0) {//等到第一次拿到视频size后，再启动
                // Runs on every new frame, so a frame rejected for a small file size gets another
                // try on the next update.
                getShortCutBitmap();
            }
        }
    };

    /**
     * Needs mUrl and mSurface to be set, which shortCutBitmap and onSurfaceTextureAvailable do in
     * that order.
     */
    private void initPlayer() {
        // A capture still running for an earlier video gives up its player first (it may still
        // be preparing, where stop is not allowed).
        if (mPlayer != null) {
            mPlayer.release();
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        PlayerAttributes attributes = new PlayerAttributes();
        mPlayer = new CommonPlayer(Utils.getApp(), PlayerType.MEDIA_PLAYER, attributes);
        Uri uri = Uri.parse(mUrl);
        try {
            mPlayer.setDataSource(Utils.getApp(), uri);
        } catch (IOException e) {
            e.printStackTrace();
            // With a bad data source the player is released unprepared and no capture happens.
            mPlayer.release();
            mPlayer = null;
            return;
        }
        // Frames are drawn into the TextureView's surface, which is what getShortCutBitmap later
        // reads back with getBitmap.
        mPlayer.setSurface(mSurface);
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangeListener);
        // Returns at once; playback starts later from mPreparedListener.
        mPlayer.prepareAsync();

        //设置静音播放
        AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        // Sets the device-wide music stream volume to 0 so playback is silent; flags 0 shows no
        // volume UI. doReleasePlayer puts the volume from before the first capture back.
        if (mMusicVolume < 0) {
            // The volume is saved only while none is stored. Example: the volume is 7, the first
            // capture saves 7 and sets it to 0, and a second capture before release keeps 7 rather
            // than saving 0.
            mMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
                0);
    }

    private IPlayer.OnPreparedListener mPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer player) {
            doPlayVideo();
        }
    };

    /**
     * Stores the reported size and captures at once if both sides are positive.
     */
    private IPlayer.OnVideoSizeChangedListener mVideoSizeChangeListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer player, int width, int height, int num, float sarRatio, float darRatio) {
            LogUtils.d("VideoShortCutManager onVideoSizeChanged width=" + width + ", height="+height + ", darRatio = " + darRatio);
            mVideoWidth = width;
            mVideoHeight = height;
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                getShortCutBitmap();
            }
        }
    };

    /**
     * Allocates a bitmap at the video's size in RGB_565, 2 bytes per pixel; 1280x720 takes
     * 1,843,200 bytes. getBitmap fills it from the view, scaled to that size, and the file name is
     * the current time in milliseconds. Nothing happens while the view has no surface.
     */
    private void getShortCutBitmap() {
        Bitmap cutBitmap = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.RGB_565);

        if (mVideoView.isAvailable()) {
            cutBitmap = mVideoView.getBitmap(cutBitmap);
            if (cutBitmap != null) {
                File outFile = new File(Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                File file = ImageUtil.storeBitmap(outFile, cutBitmap);
                long fileSize = FileUtil.getFileSize(file);//byte为单位
                // Only a file over 30000 bytes counts as a capture; a smaller file is deleted and
                // the player keeps running, so a later frame tries again.
                if (fileSize > 30000) {// 截图成功
                    if (null != listener) {
                        listener.onShortCut(cutBitmap);
                    }

                    // Ends the capture by stopping the player and restoring the saved volume.
                    doReleasePlayer();
                } else {
                    FileUtil.deleteFile(file.getAbsolutePath());
                }

                LogUtils.d("VideoShortCutManager onVideoSizeChanged bitmap file=" + outFile.getAbsolutePath() + ", fileSize="+fileSize);
            }

        }
    }

    /**
     * Called from onPrepared. Playback starts before the seek; a 60000 duration seeks to 900, and
     * the cast truncates any fraction.
     */
    private void doPlayVideo() {
        if (mPlayer != null) {
            mPlayer.start();
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            // Skips ahead 1.5% of the duration.
            mPlayer.seekTo((int) (mPlayer.getDuration() * 0.015f));

        }
    }

    /**
     * Each step is guarded, so a second call finds mPlayer null and mMusicVolume at -1 and does
     * nothing.
     */
    public void doReleasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
            mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        if (mMusicVolume >= 0) {
            AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMusicVolume, 0);
            // Resetting to -1 makes the next capture read the current volume again.
            mMusicVolume = -1;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UPDATE_PROGRESS:
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    break;
            }
        }
    };

    /**
     * Capture starts only when the view reports its surface available, through
     * mSurfaceTextureListener calling initPlayer.
     */
    public void shortCutBitmap(TextureView videoView, String path, OnShortCutListener listener){
        this.mUrl = path;
        this.mVideoView = videoView;
        mVideoView.setSurfaceTextureListener(mSurfaceTextureListener);
        this.listener = listener;
    }

    private OnShortCutListener listener;

    /**
     * Receives the same bitmap that was saved to the file.
     */
    public interface OnShortCutListener{
        void onShortCut(Bitmap bitmap);
    }
}
