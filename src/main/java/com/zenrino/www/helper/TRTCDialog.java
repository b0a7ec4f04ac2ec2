/*
 * Shows the UI kit dialog in an overlay window so it can appear above other apps. The constructor
 * switches the dialog's window to the overlay type that fits the Android version and makes it
 * non-cancelable at 75% width; showSystemDialog then shows it once the overlay permission is
 * present.
 */
package com.zenrino.www.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class TRTCDialog extends TUIKitDialog {

    private Context mContext;

    public TRTCDialog(Context context) {
        super(context);
        mContext = context;
        builder();

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        dialog.getWindow().setAttributes(layoutParams);
        setCancelable(false);
        setCancelOutside(false);
        setDialogWidth(0.75f);
    }

    /**
     * Returns true only when this call showed the dialog; false when it was already showing or
     * when, from Android M on, the overlay permission is missing, in which case a toast asks for
     * it, the settings screen opens, and the caller must call again afterwards.
     */
    public boolean showSystemDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mContext)) {
                ToastUtil.toastLongMessage("请打开设置“允许显示在其他应用的上层”选项");
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // NEW_TASK is needed because mContext need not be an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return false;
            } else {
                if (!dialog.isShowing()) {
                    super.show();
                    return true;
                }
                return false;
            }
        } else {
            if (!dialog.isShowing()) {
                super.show();
                return true;
            }
            return false;
        }
    }
}
