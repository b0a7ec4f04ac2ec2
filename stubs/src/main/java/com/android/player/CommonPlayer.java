// Stand-in for the com.android.player video player (not served): a player over android.media.MediaPlayer. See README.
package com.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * Only PlayerType.MEDIA_PLAYER exists. There is no local cache proxy: startLocalProxy hands the
 * original URL back as the "proxy" URL when the cache switch is on, and forbids caching otherwise.
 */
public class CommonPlayer implements IPlayer {

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final PlayerAttributes mAttributes;
    private Map<String, String> mHeaders;
    private OnLocalProxyCacheListener mCacheListener;

    public CommonPlayer(Context context, PlayerType type, PlayerAttributes attributes) {
        mAttributes = attributes;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri, mHeaders);
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(CommonPlayer.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                float dar = height == 0 ? 0 : width * 1f / height;
                listener.onVideoSizeChanged(CommonPlayer.this, width, height, 0, 1f, dar);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(CommonPlayer.this, what, String.valueOf(extra));
                return true;
            }
        });
    }

    public void setOnLocalProxyCacheListener(OnLocalProxyCacheListener listener) {
        mCacheListener = listener;
    }

    /** headers go with the later setDataSource */
    public void startLocalProxy(final String url, Map<String, String> headers) {
        mHeaders = headers;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCacheListener == null) {
                    return;
                }
                if (mAttributes.isVideoCacheSwitch()) {
                    mCacheListener.onCacheReady(CommonPlayer.this, url);
                } else {
                    mCacheListener.onCacheForbidden(CommonPlayer.this, url);
                }
            }
        });
    }

    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public void seekTo(int positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.release();
    }
}
