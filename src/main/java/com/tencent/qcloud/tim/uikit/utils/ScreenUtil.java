/*
 * Screen measurements in pixels: screen size from a Context, dp conversion and system bar heights
 * from system resources, and aspect-fit scaling of a video into a container.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp 转 px
     */
    public static int getPxByDp(float dp) {
        // Uses the system density rather than a Context's; adding 0.5 before the cast rounds, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimen("navigation_bar_height");
    }

    private static int getSystemDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // An unknown resource name gives id 0, so the result is 0 instead of an exception.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 保持宽高比，把视频缩放到容器内，返回 {宽, 高}
     */
    public static int[] scaledSize(int containerWidth, int containerHeight, int realWidth, int realHeight) {
        // A non-positive video size cannot be scaled, so the container size is returned unchanged.
        if (realWidth <= 0 || realHeight <= 0) {
            return new int[]{containerWidth, containerHeight};
        }
        // The smaller ratio keeps both sides inside, e.g. container 1080x1920 with video 1280x720:
        // min(0.84375, 2.667) = 0.84375, giving 1080x608.
        float scale = Math.min((float) containerWidth / realWidth, (float) containerHeight / realHeight);
        return new int[]{Math.round(realWidth * scale), Math.round(realHeight * scale)};
    }
}
