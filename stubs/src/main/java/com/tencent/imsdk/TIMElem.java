// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

/** Base of the message elements. */
public class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
