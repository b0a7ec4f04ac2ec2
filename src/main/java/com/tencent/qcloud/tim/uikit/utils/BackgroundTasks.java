/*
 * Runs Runnables on the main thread through one shared Handler tied to the main Looper; callers
 * reach it through getInstance.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上执行任务
 */
public class BackgroundTasks {

    private static final BackgroundTasks sInstance = new BackgroundTasks();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static BackgroundTasks getInstance() {
        return sInstance;
    }

    /**
     * 已在主线程时立即执行，否则投递到主线程
     */
    public void runOnUiThread(Runnable runnable) {
        // On the main thread the task runs before this method returns instead of waiting behind
        // queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mHandler.postDelayed(runnable, delayMillis);
    }
}
