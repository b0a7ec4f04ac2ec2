// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

/** What the app reports when it goes to the background. */
public class TIMBackgroundParam {
    private int c2cUnread;

    public void setC2cUnread(int c2cUnread) {
        this.c2cUnread = c2cUnread;
    }
}
