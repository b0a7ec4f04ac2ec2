// Stand-in for the TRTC SDK's TRTCStatistics (the served LiteAV aar cannot load on the JVM). The project only
// names the type in its onStatistics callback, and the in-process media server never reports statistics.
package com.tencent.trtc;

public class TRTCStatistics {
}
