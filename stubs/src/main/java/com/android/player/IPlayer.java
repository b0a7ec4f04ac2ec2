// Stand-in for the com.android.player video player (not served): a player over android.media.MediaPlayer. See README.
package com.android.player;

/** The player as its listeners see it. */
public interface IPlayer {

    interface OnPreparedListener {
        void onPrepared(IPlayer mp);
    }

    interface OnErrorListener {
        void onError(IPlayer mp, int what, String extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer mp, int width, int height, int bit, float sarRatio, float darRatio);
    }

    interface OnLocalProxyCacheListener {
        void onCacheReady(IPlayer mp, String proxyUrl);

        void onCacheProgressChanged(IPlayer mp, int percent, long speed);

        void onCacheForbidden(IPlayer mp, String url);

        void onCacheFinished(IPlayer mp);

        void onCacheSpeedChanged(IPlayer mp, float speed);
    }
}
