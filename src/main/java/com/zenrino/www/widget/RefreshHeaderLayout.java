/*
 * A custom pull-to-refresh header for SmartRefreshLayout that shows a title, a sub text and a grey
 * spinning ProgressDrawable. As the pull goes on, the layout calls onStateChanged, which sets the
 * title for pulling, release and refreshing and restarts the spinner on refreshing. When the
 * refresh ends, the layout calls onFinish, which shows success or failure, stops the spinner and
 * returns the time the result stays shown.
 */
package com.zenrino.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrino.www.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

public class RefreshHeaderLayout extends InternalAbstract implements RefreshHeader {

    protected final TextView mSubHeaderText;
    protected final ImageView mHeaderImage;

    private TextView mTitleText;
    private ProgressDrawable mProgressDrawable;

    /**
     * These strings are public, static and not final, so assigning one changes the text of every
     * header instance.
     */
    public static String REFRESH_HEADER_FAILED = "刷新失败";
    public static String REFRESH_HEADER_FINISH = "刷新成功";
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";

    public RefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout, which is why findViewById on
        // this also finds the sub text and the image.
        View inflate = inflater.inflate(R.layout.refreshable_header, this);
        mTitleText = inflate.findViewById(R.id.refresh_text);
        mSubHeaderText = findViewById(R.id.refresh_sub_text);
        mHeaderImage = findViewById(R.id.refresh_image);

        mProgressDrawable = new ProgressDrawable();
        // Opaque grey in ARGB.
        mProgressDrawable.setColor(0xff666666);
        mHeaderImage.setImageDrawable(mProgressDrawable);
        // The spinner animates from construction until onFinish stops it; each refresh starts it again.
        mProgressDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        if (success) {
            mTitleText.setText(REFRESH_HEADER_FINISH);
        } else {
            mTitleText.setText(REFRESH_HEADER_FAILED);
        }
        mProgressDrawable.stop();
        super.onFinish(layout, success);
        // SmartRefreshLayout reads the return value as how many milliseconds the result text stays
        // before the header closes.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            // None leaves the title as it was, for example still showing the last success or
            // failure text.
            case None:
                break;
            case PullDownToRefresh:
                mTitleText.setText(REFRESH_HEADER_PULLING);
                break;
            case Refreshing:
                mTitleText.setText(REFRESH_HEADER_LOADING);
                mProgressDrawable.start();
                break;
            case ReleaseToRefresh:
                mTitleText.setText(REFRESH_HEADER_RELEASE);
                break;
        }
    }
}
