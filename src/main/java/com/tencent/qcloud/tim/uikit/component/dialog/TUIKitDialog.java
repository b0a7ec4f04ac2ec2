/*
 * Wraps an Android Dialog built from a custom layout. builder() must run first, because it
 * inflates the view, finds the title, buttons and container, and creates the dialog that every
 * other method uses. The setters return this so they chain. Each button handler runs the caller's
 * listener and then dismisses the dialog, so listeners need not close it.
 */
package com.tencent.qcloud.tim.uikit.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

/**
 * 标题加确定/取消按钮的对话框，链式设置；点按钮先回调再关闭
 */
public class TUIKitDialog {

    private final Context mContext;
    /**
     * Protected so subclasses can reach the dialog; null until builder() runs.
     */
    protected Dialog dialog;
    private LinearLayout mLayout;
    private TextView mTitle;
    private TextView mNegative;
    private TextView mPositive;

    public TUIKitDialog(Context context) {
        mContext = context;
    }

    public TUIKitDialog builder() {
        // Inflated without a parent; setContentView below gives it the dialog window as its home.
        View view = LayoutInflater.from(mContext).inflate(R.layout.kit_dialog, null);
        mLayout = view.findViewById(R.id.kit_dialog_layout);
        mTitle = view.findViewById(R.id.kit_dialog_title);
        mNegative = view.findViewById(R.id.kit_dialog_negative);
        mPositive = view.findViewById(R.id.kit_dialog_positive);

        dialog = new Dialog(mContext);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public TUIKitDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TUIKitDialog setCancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TUIKitDialog setTitle(String title) {
        mTitle.setText(title);
        // A null or empty title hides the view completely, so no blank line is left.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * 对话框宽度占屏幕宽度的比例，如 0.75f
     */
    public TUIKitDialog setDialogWidth(float ratio) {
        // Example: a 1080 px wide screen with ratio 0.75f gives (int) 810.0 = 810 px; the height
        // wraps the content.
        int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * ratio);
        // Replaces any layout parameters from XML with the computed width, centered in its
        // container.
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return this;
    }

    public TUIKitDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(mPositive, text, listener);
        return this;
    }

    public TUIKitDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(mNegative, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        // A button is shown only after this runs for it; a button never set keeps the visibility
        // from its layout.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss; a null listener throws here when the
                // button is clicked.
                listener.onClick(v);
                dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
