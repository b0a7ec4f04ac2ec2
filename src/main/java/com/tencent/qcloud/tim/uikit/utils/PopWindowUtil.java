/*
 * Builds dialogs and popups with shared styling: a full-screen transparent dialog, one- and
 * two-button alert dialogs that report to an EnsureListener, and a wrap-content popup. Only the
 * full-screen builder shows its dialog; the others return it unshown.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * 对话框和弹出窗口
 */
public class PopWindowUtil {

    /**
     * 铺满屏幕、背景透明的对话框，返回时已显示，调用方随后 setContentView
     */
    public static AlertDialog buildFullScreenDialog(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show() comes before the window changes below, so they take effect after the dialog has
        // set up its window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With zero decor padding and MATCH_PARENT the content reaches the screen edges, and
        // BOTTOM anchors it if it is shorter.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * 只有确定按钮的提示框（未显示），title 可为空；确定回调 sure，取消（返回键、点外部）回调 cancel
     */
    public static AlertDialog buildAlertDialog(Activity activity, String title, String msg, String sureText,
                                               final EnsureListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This dialog always passes null to sure.
                        listener.sure(null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.cancel();
                    }
                })
                .create();
    }

    /**
     * 取消和确定两个按钮的确认框（未显示）
     */
    public static AlertDialog buildEnsureDialog(Activity activity, String title, String msg, String cancelText,
                                                String sureText, final EnsureListener listener) {
        AlertDialog dialog = buildAlertDialog(activity, title, msg, sureText, listener);
        // The negative button calls cancel itself; a button click dismisses instead of cancelling,
        // so the cancel listener set in buildAlertDialog does not also run.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.cancel();
            }
        });
        return dialog;
    }

    /**
     * 内容自适应大小、点外部消失的弹出窗口（未显示）
     */
    public static PopupWindow createPopupWindow(View contentView) {
        // Focusable true lets the popup take touches and Back; together with the background and
        // outside-touchable, a tap outside dismisses it.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /**
     * Callbacks for the dialogs above: sure for the confirm button, cancel for the cancel button
     * or a cancelled dialog.
     */
    public interface EnsureListener {
        void sure(Object obj);

        void cancel();
    }
}
