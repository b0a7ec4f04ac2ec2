/*
 * Static helpers that start Glide loads tied to the ImageView; each new load into a view replaces
 * the earlier request for it. The two corner variants take an address or a bitmap and share one
 * transformation set.
 */
package com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil;

/**
 * 基于 Glide 的图片加载
 */
public class GlideEngine {

    /**
     * Radius in dp, turned into pixels on each call through ScreenUtil.
     */
    private static final int CORNER_RADIUS_DP = 6;

    /**
     * 加载网址图片；加载中和失败（包括 url 为空）时显示 placeholder
     */
    public static void loadImage(ImageView imageView, String url, int placeholder) {
        Glide.with(imageView)
                .load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    /**
     * 居中裁剪并加圆角
     */
    public static void loadCornerImage(ImageView imageView, String url) {
        Glide.with(imageView)
                .load(url)
                .apply(cornerOptions())
                .into(imageView);
    }

    public static void loadCornerImage(ImageView imageView, Bitmap bitmap) {
        Glide.with(imageView)
                .load(bitmap)
                .apply(cornerOptions())
                .into(imageView);
    }

    private static RequestOptions cornerOptions() {
        // CenterCrop runs first to fill the view, and RoundedCorners then rounds the edges of the
        // cropped result; in the other order the crop would cut the rounded corners off.
        return new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ScreenUtil.getPxByDp(CORNER_RADIUS_DP)));
    }
}
