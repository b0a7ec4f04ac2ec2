/*
 * Static helpers that send Android broadcasts with fixed action strings from a given Activity, one
 * method per action.
 */
package com.tencent.qcloud.tim.uikit.bean;

import android.app.Activity;
import android.content.Intent;

public class IMPluginBeanUtil {
    /**
     * 发送广播通知mui界面
     */
    public static void sendBroadcast(Activity activity) {

        // The intent carries only an action and no extras, so receivers can match it only by that
        // action string.
        Intent intent = new Intent();
        intent.setAction("com.zenrino.www.mui.im");
        activity.sendBroadcast(intent);
    }


    /**
     * 发送重新登录的广播
     */
    public static void sendLoginBroadcast(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("receiver_intent_filter_to_mui");
        activity.sendBroadcast(intent);
    }


}
