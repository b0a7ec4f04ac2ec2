/*
 * Avatar image view that starts as a center-cropped default head and reloads through GlideEngine
 * on each setIconUrls call, so the newest call decides what a recycled view shows.
 */
package com.tencent.qcloud.tim.uikit.component.gatherimage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.List;

/**
 * 用户头像：取列表第一项（网址或图片资源 ID），没有时显示默认头像；都经 Glide，复用的行不会被旧请求覆盖
 */
public class UserIconView extends AppCompatImageView {

    public UserIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(R.drawable.default_head);
    }

    public void setIconUrls(List<Object> iconUrls) {
        // A null or empty list counts as no face, and only the first entry is used.
        Object face = iconUrls == null || iconUrls.isEmpty() ? null : iconUrls.get(0);
        if (face instanceof Integer) {
            // 资源 ID 作为占位图直接显示
            GlideEngine.loadImage(this, null, (Integer) face);
        } else {
            // Entries that are not integers go through toString; an empty string becomes null, and
            // the failed load then shows the default head as its error image.
            String url = face == null ? null : face.toString();
            GlideEngine.loadImage(this, TextUtils.isEmpty(url) ? null : url, R.drawable.default_head);
        }
    }
}
