/*
 * Static wrappers over QLog that prefix every tag with "TUIKitDemo-" before forwarding to the QLog
 * method of the same level.
 */
package com.zenrino.www.utils;

import com.tencent.imsdk.log.QLog;

/**
 * @desc 日志类
 */

public class BncLog extends QLog {

    private static final String PRE = "TUIKitDemo-";

    /**
     * For example, tag "Chat" becomes "TUIKitDemo-Chat".
     */
    private static String mixTag(String tag) {
        return PRE + tag;
    }

    public static void v(String tag, String msg) {
        QLog.v(mixTag(tag), msg);
    }

    public static void d(String tag, String msg) {
        QLog.d(mixTag(tag), msg);
    }

    public static void i(String tag, String msg) {
        QLog.i(mixTag(tag), msg);
    }

    public static void w(String tag, String msg) {
        QLog.w(mixTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        QLog.e(mixTag(tag), msg);
    }
}
