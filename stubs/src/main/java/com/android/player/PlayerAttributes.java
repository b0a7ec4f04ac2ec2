// Stand-in for the com.android.player video player (not served): a player over android.media.MediaPlayer. See README.
package com.android.player;

public class PlayerAttributes {

    private boolean videoCacheSwitch;

    public void setVideoCacheSwitch(boolean on) {
        videoCacheSwitch = on;
    }

    public boolean isVideoCacheSwitch() {
        return videoCacheSwitch;
    }
}
