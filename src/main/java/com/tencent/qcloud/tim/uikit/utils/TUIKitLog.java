/*
 * Thin wrapper over android.util.Log that prefixes every tag with TUIKit- so the kit's logs can be
 * filtered together.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.util.Log;

/**
 * 组件日志，统一加上前缀
 */
public class TUIKitLog {

    private static final String PREFIX = "TUIKit-";

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
