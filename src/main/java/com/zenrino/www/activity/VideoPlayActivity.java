/*
 * Plays one video, given as a path or URL in the intent extra "camera_video_path", full screen
 * with a play/pause button, a seek bar, elapsed and total time, and an orientation switch. Nothing
 * starts until the TextureView's surface exists. That callback builds a CommonPlayer, gives it the
 * data source either directly or through a local caching proxy, and prepares it asynchronously.
 * When preparation finishes, playback starts and a Handler message refreshes the time labels and
 * seek bar once a second until the activity is destroyed. Each reported video size and each
 * configuration change re-sizes the container and the TextureView, and taps in the middle band of
 * the screen slide the back button and control bar out of or into view.
 */
package com.zenrino.www.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.baselib.utils.Utility;
import com.android.player.CommonPlayer;
import com.android.player.IPlayer;
import com.android.player.PlayerAttributes;
import com.android.player.PlayerType;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.zenrino.www.R;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.IOException;

public class VideoPlayActivity extends BaseBncActivity implements View.OnClickListener {

    private final static String TAG = VideoPlayActivity.class.getSimpleName();
    //handler msg type
    private static final int MSG_UPDATE_PROGRESS = 1;
    /**
     * The seek bar scale.
     */
    private static final int MAX_PROGRESS = 1000;//最大进度，我们这里把它设为1000

    private ImageButton mIvBack;
    private RelativeLayout mRlVideoContainer;
    private RelativeLayout mRlVideoControl;
    private TextureView mVideoView;
    private ImageButton mIbStart;
    private TextView mTvTimeStartDuration;
    private SeekBar mSbProgress;
    private TextView mTvTimeDuration;
    private ImageButton mIbSwitch;
    private ImageButton mIbStartCenter;
    /**
     * Wraps the TextureView's SurfaceTexture. It is made on each availability callback and
     * released when the texture is destroyed, so it is only valid between those two callbacks.
     */
    private Surface mSurface;

    /**
     * Null until the first surface callback builds it, and set back to null after doReleasePlayer,
     * which is why the callbacks and lifecycle methods test it before use.
     */
    private CommonPlayer mPlayer;
    /**
     * Total length as reported by the player, read once in doPlayVideo. It is the divisor for the
     * seek bar position and the multiplier when seeking, in whatever units getDuration returns.
     */
    private long mDuration = 0;

    private String mUrl;
    /**
     * Read in initPlayer to choose between handing mUrl to the player directly and routing it
     * through startLocalProxy.
     */
    private boolean mVideoCached = false; // 是否使用缓存
    /**
     * Kept in 0..100, written by the proxy listener and drawn as the seek bar's secondary
     * progress.
     */
    private int mPercent = 0;//下载进度百分比
    /**
     * Stays 0 until onVideoSizeChanged reports a size, so updateVideoView does nothing before
     * then.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Recomputed from the current configuration in updateVideoView. onClick reads it to decide
     * which orientation to request next.
     */
    boolean isLandscape = false;//是否横屏

    //监听TextureView的Surface状态
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The player can only render into an existing Surface, so it is created here rather
            // than when the view is set up. A surface made again on return keeps the same player.
            mSurface = new Surface(surfaceTexture);
            if (mPlayer != null) {
                mPlayer.setSurface(mSurface);
                return;
            }
            initPlayer();// 初始化播放器
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The player stops drawing into the surface, which is released here. Returning true
            // lets the TextureView release the SurfaceTexture itself.
            if (mPlayer != null) {
                mPlayer.setSurface(null);
            }
            mSurface.release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    //调整播放进度
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mPlayer != null) {
                //如果拖动的时候，那么那么停止更新进度
                mHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
            LogUtils.d("onStartTrackingTouch progress=" + mSbProgress.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            LogUtils.d("onStopTrackingTouch progress=" + mSbProgress.getProgress());
            if (mPlayer != null) {
                // Maps the seek bar's 0..MAX_PROGRESS scale back onto mDuration, in the same units
                // as mDuration.
                int position = (int) (mSbProgress.getProgress() * 1.0f / MAX_PROGRESS * mDuration);
                // Example: progress 250 with mDuration 120000 gives 250 / 1000 × 120000 = 30000.
                // The result is cast to int before seeking.
                mPlayer.seekTo(position);

                //滑动结束后，重新开始更新进度
                mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
    };

    //准备监听
    private IPlayer.OnPreparedListener mPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp) {
            // Preparation is asynchronous, so the loading view shown by initPlayer is dismissed
            // here, and playback starts as soon as the player is ready.
            hideLoading();
            doPlayVideo();
        }
    };

    private IPlayer.OnErrorListener mErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public void onError(IPlayer mp, int what, String extra) {
        }
    };

    private IPlayer.OnVideoSizeChangedListener mVideoSizeChangeListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer mp, int width, int height, int bit, float sarRatio, float darRatio) {
            LogUtils.d("PlayerActivity onVideoSizeChanged width=" + width + ", height=" + height
                    + ", darRatio = " + darRatio);
            // Stored so that updateVideoView, both now and on later configuration changes, can fit
            // the view to the video.
            mVideoWidth = width;
            mVideoHeight = height;
            updateVideoView();
        }
    };

    private IPlayer.OnLocalProxyCacheListener mOnLocalProxyCacheListener = new IPlayer.OnLocalProxyCacheListener() {
        @Override
        public void onCacheReady(IPlayer mp, String cacheProxyUrl) {
            LogUtils.w(" onCacheReady proxyUrl = " + cacheProxyUrl);
            // Reached after startLocalProxy in initPlayer. From here the setup mirrors the direct
            // path in initPlayer, but with the proxy URL as the source.
            Uri uri = Uri.parse(cacheProxyUrl);
            try {
                // Playback goes through the local proxy URL. If setDataSource fails, a toast says so
                // and the player stays unprepared.
                mPlayer.setDataSource(mContext, uri);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showShort(getString(R.string.video_play_failed));
                return;
            }
            // Uses whichever surface was most recently made available, because the proxy can
            // become ready some time after initPlayer ran.
            mPlayer.setSurface(mSurface);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangeListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.prepareAsync();
        }

        @Override
        public void onCacheProgressChanged(IPlayer mp, int percent, long speed) {
            // Only stored here. The seek bar shows it on the next once-a-second refresh.
            mPercent = percent;
        }

        @Override
        public void onCacheForbidden(IPlayer mp, String url) {
            LogUtils.w("onCacheForbidden url = " + url);
        }

        @Override
        public void onCacheFinished(IPlayer mp) {
            mPercent = 100;
        }

        @Override
        public void onCacheSpeedChanged(IPlayer mp, float speed) {

        }
    };
    //handler，用来更新SeekBar
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // updateProgressView posts the next message itself, so a single MSG_UPDATE_PROGRESS
            // starts a loop that runs until the pending message is removed.
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgressView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.activity_video_play;
    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Drops the title bar and sets full-screen flags so the video area can use the whole
        // display.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The path or URL to play. It is read here but only used later, when initPlayer runs from
        // the surface callback.
        mUrl = getIntent().getStringExtra("camera_video_path");
    }

    @Override
    protected void initView() {
        mIvBack =  findViewById(R.id.iv_back);
        mRlVideoContainer = findViewById(R.id.rl_video_container);
        mRlVideoControl = findViewById(R.id.rl_video_control);
        mVideoView = findViewById(R.id.video_view);
        mIbStart = findViewById(R.id.ib_start);
        mTvTimeStartDuration = findViewById(R.id.tv_time_start_duration);
        mSbProgress = findViewById(R.id.sb_progress);
        mTvTimeDuration = findViewById(R.id.tv_time_duration);
        mIbSwitch = findViewById(R.id.ib_switch);
        mIbStartCenter = findViewById(R.id.ib_start_center);

        // Registering this listener is what eventually creates the player, so playback cannot
        // begin without it.
        mVideoView.setSurfaceTextureListener(mSurfaceTextureListener);
        mSbProgress.setOnSeekBarChangeListener(mSeekBarChangeListener);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void setListener() {
        mIbStart.setOnClickListener(this);
        mIbSwitch.setOnClickListener(this);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mVideoView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float downY = event.getY();
                int screenHeight = ScreenUtil.getScreenHeight(mContext);
                int actionBarHeight = ScreenUtil.getPxByDp(55);
                int controlLayoutH = ScreenUtil.getPxByDp(45);

                boolean isControlArea = false;
                // Only taps between the top 55 dp and the bottom 45 dp count. Example: on a 2340
                // px screen at 3 px per dp those bands are 165 px and 135 px. A tap at y=1000 lies
                // between 165 and 2205 and toggles the bars, while taps at y=100 or y=2300 do not.
                if (downY < screenHeight - controlLayoutH && downY > actionBarHeight) {
                    isControlArea = true;
                }
                if (isControlArea) {
                    // The flag is flipped before the animation starts, so the next tap always runs
                    // the opposite animation.
                    if (mVideoControlHide) {
                        mVideoControlHide = false;
                        showOrHideActionBar(true);
                    } else {
                        mVideoControlHide = true;
                        showOrHideActionBar(false);
                    }
                }
            }
            // Returning false leaves the touch unconsumed. Only ACTION_DOWN is acted on.
            return false;
        });
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Called from the first surface callback, so mSurface is already set when it is handed to the
     * player. Caching is switched on in the attributes for both branches. In the direct branch, a
     * failed setDataSource shows a toast and leaves the player created but unprepared.
     */
    private void initPlayer() {
        PlayerAttributes attributes = new PlayerAttributes();
        attributes.setVideoCacheSwitch(true);
        mPlayer = new CommonPlayer(this, PlayerType.MEDIA_PLAYER, attributes);

        if (mVideoCached) {
            // 设置代理地址的监听
            mPlayer.setOnLocalProxyCacheListener(mOnLocalProxyCacheListener);
            // Setup continues in mOnLocalProxyCacheListener.onCacheReady once the proxy supplies
            // its URL.
            mPlayer.startLocalProxy(mUrl, null);
        } else {
            //非缓存模式
            Uri uri = Uri.parse(mUrl);
            try {
                mPlayer.setDataSource(this, uri);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showShort(getString(R.string.video_play_failed));
                return;
            }

            // The order is source, surface, listeners, then prepareAsync. onPrepared then hides
            // the loading view and starts playback.
            mPlayer.setSurface(mSurface);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangeListener);
            mPlayer.prepareAsync();

            showLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // Pauses and shows the paused icon. Nothing resumes playback on return; the user
            // presses start again.
            mPlayer.pause();
            mIbStart.setImageResource(R.drawable.paused_state);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending refresh ends the Handler loop, which would otherwise keep reposting
        // itself every second.
        mHandler.removeMessages(MSG_UPDATE_PROGRESS);
        doReleasePlayer();
    }

    @Override
    public void onClick(View v) {
        // Toggles on the player's current state and keeps the button icon in step with it.
        if (v == mIbStart) {
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                mIbStart.setImageResource(R.drawable.played_state);
            } else {
                mPlayer.pause();
                mIbStart.setImageResource(R.drawable.paused_state);
            }
        } else if (v == mIbSwitch) {
            // isLandscape reflects the configuration as of the last updateVideoView, so this
            // requests the orientation opposite to that.
            if (isLandscape) {//返回到原方向
                mIbSwitch.setImageResource(R.drawable.fill_adjust);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mIbSwitch.setImageResource(R.drawable.fill_scale);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // Runs right after the orientation request, so it may still see the old configuration.
            // onConfigurationChanged recomputes the layout when the change reaches the activity.
            updateVideoView();
        }
    }

    private void doPlayVideo() {
        if (mPlayer != null) {
            mTvTimeDuration.setVisibility(View.VISIBLE);
            mPlayer.start();
            mIbStart.setImageResource(R.drawable.played_state);
            // Read after start. The progress loop divides by this value on every refresh.
            mDuration = mPlayer.getDuration();
            //开始更新进度
            mHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    }

    private void updateProgressView() {
        if (mPlayer != null) {
            long currentPosition = mPlayer.getCurrentPosition();
            mTvTimeDuration.setText(Utility.getVideoTimeString(mDuration));
            mTvTimeStartDuration.setText(Utility.getVideoTimeString(currentPosition));
            // The MAX_PROGRESS scale, so the thumb and a seek agree.
            int progress = (int) (currentPosition * MAX_PROGRESS * 1.0f / mDuration);
            // Example: position 30000 of mDuration 120000 gives 30000 × 1000 / 120000 = 250, and
            // mPercent 45 gives a secondary progress of 45 / 100 × 1000 = 450.
            mSbProgress.setProgress(progress);
            // Cache percent 0..100 is stretched to the same scale.
            int secondaryProgress = (int) (mPercent * 1.0f / 100 * MAX_PROGRESS);
            mSbProgress.setSecondaryProgress(secondaryProgress);
        }
        // Posted again even when the player is null, so the loop only stops when onDestroy or a
        // seek-bar drag removes the message.
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
    }

    private void doReleasePlayer() {
        if (mPlayer != null) {
            // Stops before releasing, then clears the field so later callbacks and refreshes skip
            // the player.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TUIKitLog.i(TAG, "onConfigurationChanged start");
        super.onConfigurationChanged(newConfig);
        // Re-fits the container and the video to the new screen shape, and refreshes isLandscape
        // as it does so.
        updateVideoView();
        TUIKitLog.i(TAG, "onConfigurationChanged end");
    }

    private void updateVideoView() {
        TUIKitLog.i(TAG, "updateVideoView videoWidth: " + mVideoWidth + " videoHeight: " + mVideoHeight);
        // Returns only when both dimensions are non-positive, which is the case until
        // onVideoSizeChanged first reports a size.
        if (mVideoWidth <= 0 && mVideoHeight <= 0) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
        int screenWidth;
        int screenHeight;
        // Orders the screen dimensions with max/min, so the width is the long side in landscape
        // whatever order ScreenUtil reports them in. Example: 1080 and 2340 give 2340×1080 in
        // landscape and 1080×2340 in portrait.
        if (isLandscape) {//横屏(宽 > 高)
            screenWidth = Math.max(ScreenUtil.getScreenWidth(VideoPlayActivity.this), ScreenUtil.getScreenHeight(VideoPlayActivity.this));
            screenHeight = Math.min(ScreenUtil.getScreenWidth(VideoPlayActivity.this), ScreenUtil.getScreenHeight(VideoPlayActivity.this));
        } else {//竖屏(高 > 宽)
            screenWidth = Math.min(ScreenUtil.getScreenWidth(VideoPlayActivity.this), ScreenUtil.getScreenHeight(VideoPlayActivity.this));
            screenHeight = Math.max(ScreenUtil.getScreenWidth(VideoPlayActivity.this), ScreenUtil.getScreenHeight(VideoPlayActivity.this));
        }
        // The first element becomes the TextureView's width and the second its height.
        int[] videoSize = ScreenUtil.scaledSize(screenWidth, screenHeight, mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams containerLayoutParams = mRlVideoContainer.getLayoutParams();
        containerLayoutParams.width = screenWidth;
        if (isLandscape) {
            containerLayoutParams.height = screenHeight;
        } else {
            // The container always spans the screen width. Its height is the full screen height in
            // landscape but a fixed 300 dp in portrait.
            containerLayoutParams.height = ScreenUtil.getPxByDp(300);
        }
        mRlVideoContainer.setLayoutParams(containerLayoutParams);

        TUIKitLog.i(TAG, "scaled width: " + videoSize[0] + " height: " + videoSize[1]);
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        layoutParams.width = videoSize[0];
        layoutParams.height = videoSize[1];
        mVideoView.setLayoutParams(layoutParams);
    }

    /**
     * True while the back button and control bar are slid out of view. The touch listener flips it
     * before each animation.
     */
    private boolean mVideoControlHide = false;

    /**
     * Moves both views together by translationY over 500 ms, building and starting a new
     * AnimatorSet on each call. Showing takes the back button from its current offset to 15 dp
     * above its layout position and slides the control bar up from one bar height below to 0.
     * Hiding lifts the back button by its own height plus 15 dp and drops the control bar by its
     * height.
     */
    private void showOrHideActionBar(boolean show) {
        AnimatorSet set = new AnimatorSet();

        if (show) {
            set.playTogether(
                    ObjectAnimator.ofFloat(mIvBack, "translationY", mIvBack.getTranslationY(), -ScreenUtil.getPxByDp(15)).setDuration(500),
                    ObjectAnimator.ofFloat(mRlVideoControl, "translationY", mRlVideoControl.getHeight(), 0).setDuration(500)
                    );
        } else {
            set.playTogether(
                    ObjectAnimator.ofFloat(mIvBack, "translationY", mIvBack.getTranslationY(), -mIvBack.getHeight() - ScreenUtil.getPxByDp(15)).setDuration(500),
                    ObjectAnimator.ofFloat(mRlVideoControl, "translationY", 0, mRlVideoControl.getHeight()).setDuration(500)
            );
        }
        set.start();
    }

}
