/*
 * Text view that styles itself in code as white, centered text on the unread badge background;
 * callers only set the text and visibility.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.tencent.qcloud.tim.uikit.R;

/**
 * 红色圆角底的未读数
 */
public class UnreadCountTextView extends AppCompatTextView {

    public UnreadCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.unread_bg);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
