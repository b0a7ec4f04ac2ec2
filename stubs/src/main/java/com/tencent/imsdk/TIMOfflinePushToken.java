// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

/** A vendor push token with the certificate id (buzid) it belongs to. */
public class TIMOfflinePushToken {
    private final long buzid;
    private final String token;

    public TIMOfflinePushToken(long buzid, String token) {
        this.buzid = buzid;
        this.token = token;
    }

    public long getBuzid() {
        return buzid;
    }

    public String getToken() {
        return token;
    }
}
