package com.tencent.qcloud.tim.uikit.base;

import android.view.View;
import android.widget.ImageView;

/**
 * 标题栏：左边返回区，中间标题，右边文字或图标
 */
public interface ITitleBarLayout {

    /**
     * 设置标题的位置
     */
    enum POSITION {
        LEFT,
        MIDDLE,
        RIGHT
    }

    void setTitle(String title, POSITION position);

    ImageView getLeftIcon();

    ImageView getRightIcon();

    void setOnLeftClickListener(View.OnClickListener listener);
}
