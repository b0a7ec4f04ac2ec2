/*
 * Static checks that classify a group ID by a literal prefix or by an exact value.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.text.TextUtils;

public class CheckUtil {
    /**
     * Prefix matching is case-sensitive, and a null groupId throws NullPointerException.
     */
    public static boolean isBusinessGroup(String groupId) {
        return groupId.startsWith("free-i-") ||
                groupId.startsWith("bus-i-") ||
                groupId.startsWith("system")
                ;
    }

    public static boolean isAdminGroup(String groupId) {
        // Unlike the prefix check, a null ID simply yields false here.
        return TextUtils.equals(groupId, "administrator");
    }
}
