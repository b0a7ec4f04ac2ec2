// Stand-in for the com.android.baselib utility library (not served). See README.
package com.android.baselib.utils;

import java.util.Locale;

public class Utility {

    /** 毫秒 → "mm:ss"，满一小时为 "HH:mm:ss" */
    public static String getVideoTimeString(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
