// Stand-in for the LiteAV SDK's ITXLivePlayListener (the served aar cannot load on the JVM): the live player's
// event listener. No player exists in this project, so nothing calls it. See README.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
