/*
 * Contract for the title bar; TitleBarLayout ignores the position argument and hands its icon
 * views out raw, so callers style them.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.ImageView;

/**
 * 标题栏：左边返回区，中间标题，右边图标
 */
public interface ITitleBarLayout {

    /**
     * 设置标题的位置（只用到中间）
     */
    enum POSITION {
        MIDDLE
    }

    void setTitle(String title, POSITION position);

    ImageView getLeftIcon();

    ImageView getRightIcon();

    void setOnLeftClickListener(View.OnClickListener listener);
}
