/*
 * Shows toasts from any thread by routing through BackgroundTasks to the main thread, using the
 * kit's application context so no Activity is needed.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.TUIKit;

/**
 * 提示，任意线程都可调用，在主线程上显示
 */
public class ToastUtil {

    public static void toastLongMessage(String message) {
        toastMessage(message, Toast.LENGTH_LONG);
    }

    public static void toastShortMessage(String message) {
        toastMessage(message, Toast.LENGTH_SHORT);
    }

    /**
     * Parameters are final so the anonymous Runnable can capture them.
     */
    private static void toastMessage(final String message, final int duration) {
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TUIKit.getAppContext(), message, duration).show();
            }
        });
    }
}
