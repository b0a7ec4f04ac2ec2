/*
 * Title bar view that inflates its own layout into itself and keeps references to four child
 * views. The title always goes into the middle text view, whatever position is passed. The icons
 * are returned as they are, so callers set their images, visibility and click handling themselves.
 */
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;

/**
 * 标题栏：左边返回图标，中间标题，右边图标
 */
public class TitleBarLayout extends RelativeLayout implements ITitleBarLayout {

    private LinearLayout mLeftGroup;
    private ImageView mLeftIcon;
    private TextView mCenterTitle;
    private ImageView mRightIcon;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's views directly, so the
        // findViewById lookups below find them.
        inflate(context, R.layout.kit_title_bar, this);
        mLeftGroup = findViewById(R.id.kit_title_left_group);
        mLeftIcon = findViewById(R.id.kit_title_left_icon);
        mCenterTitle = findViewById(R.id.kit_title_middle);
        mRightIcon = findViewById(R.id.kit_title_right_icon);
    }

    @Override
    public void setTitle(String title, POSITION position) {
        mCenterTitle.setText(title);
    }

    @Override
    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    @Override
    public ImageView getRightIcon() {
        return mRightIcon;
    }

    /**
     * 整个左边区域的点击
     */
    @Override
    public void setOnLeftClickListener(View.OnClickListener listener) {
        // Only the left group gets the listener, so a tap anywhere in that area triggers it, not
        // just a tap on the icon.
        mLeftGroup.setOnClickListener(listener);
    }
}
