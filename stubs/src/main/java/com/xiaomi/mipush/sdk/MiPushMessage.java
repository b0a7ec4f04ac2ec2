// Stand-in for the Xiaomi push SDK (not served): a pushed message. See README.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 = pass-through (no notification), 0 = notification message. */
    private int passThrough;
    private Map<String, String> extra = new HashMap<>();

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    /** Custom key/value pairs sent with the message. */
    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{passThrough=" + passThrough + ", extra=" + extra + "}";
    }
}
