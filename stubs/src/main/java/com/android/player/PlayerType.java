// Stand-in for the com.android.player video player (not served): a player over android.media.MediaPlayer. See README.
package com.android.player;

public enum PlayerType {
    MEDIA_PLAYER
}
