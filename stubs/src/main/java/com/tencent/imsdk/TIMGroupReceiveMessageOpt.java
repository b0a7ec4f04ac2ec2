// Stand-in for the Tencent IM SDK (not served); a small in-process IM. See README.
package com.tencent.imsdk;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify(0);

    private final long value;

    TIMGroupReceiveMessageOpt(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
