// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);
}
