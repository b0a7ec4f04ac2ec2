// Stand-in for the LiteAV SDK's TXLiveConstants (the served aar cannot load on the JVM): the player event codes
// and bundle key the project reads. See README.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_GET_MESSAGE = 2012;
    public static final String EVT_GET_MSG = "EVT_GET_MSG";
}
