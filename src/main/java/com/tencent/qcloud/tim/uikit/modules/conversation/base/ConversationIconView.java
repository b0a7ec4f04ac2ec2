package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.List;

/**
 * 头像：显示列表中的第一张（URL 或图片资源ID），没有时显示默认头像
 */
public class ConversationIconView extends ImageView {

    public ConversationIconView(Context context) {
        this(context, null);
    }

    public ConversationIconView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setIconUrls(List<Object> iconUrls) {
        Object first = iconUrls == null || iconUrls.isEmpty() ? null : iconUrls.get(0);
        if (first instanceof Integer) {
            setImageResource((Integer) first);
        } else if (first instanceof String && !TextUtils.isEmpty((String) first)) {
            GlideEngine.loadImage(this, (String) first, R.drawable.default_head);
        } else {
            setImageResource(R.drawable.default_head);
        }
    }
}
