/*
 * Turns close-system-dialogs broadcasts into home-key and recent-apps callbacks by reading the
 * broadcast's "reason" extra. A listener must be set before a broadcast with either reason
 * arrives, because it is called directly.
 */
package com.zenrino.www.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听Home键和最近任务键：系统关闭系统对话框的广播里带着按键原因
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private OnHomePressedListener mListener;

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Registered for ACTION_CLOSE_SYSTEM_DIALOGS only; other reasons (e.g. a dialog closed by the
        // system) are ignored.
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        // The constants come first in each equals call, so a missing reason matches neither branch
        // and nothing happens.
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            mListener.onHomePressed();
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            mListener.onRecentAppsPressed();
        }
    }

    public interface OnHomePressedListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }
}
