/*
 * SmartRefresh footer that shows a gray spinner and a title that follows the load-more state.
 * onStateChanged sets the pulling, release and loading texts and starts the spinner on Loading.
 * onFinish stops and hides the spinner, then shows the finish or failed text and keeps it for 500
 * ms. While no-more-data is set, both methods leave the view alone and onFinish asks for no delay,
 * so only the no-more-data text shows.
 */
package com.zenrino.www.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrino.www.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

/**
 * SmartRefresh footer with a progress spinner and a title that follows the load-more state.
 */
public class RefreshFooterLayout extends InternalAbstract implements RefreshFooter {

    /**
     * The spinner's host image; it is visible only from Loading until onFinish or
     * setNoMoreData(true) hides it.
     */
    protected final ImageView mFooterImage;

    private TextView mTitleText;
    private ProgressDrawable mProgressDrawable;
    /**
     * While set, the footer only shows the "no more data" text.
     */
    private boolean mNoMoreData;

    public RefreshFooterLayout(Context context) {
        super(context, null, 0);

        View inflate = LayoutInflater.from(context).inflate(R.layout.refreshable_footer, this);
        mTitleText = inflate.findViewById(R.id.refresh_text);
        mFooterImage = findViewById(R.id.refresh_image);

        mProgressDrawable = new ProgressDrawable();
        // Opaque mid-gray in ARGB.
        mProgressDrawable.setColor(0xff666666);
        mFooterImage.setImageDrawable(mProgressDrawable);
        mTitleText.setText(R.string.footer_pulling);
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        mProgressDrawable.stop();
        mFooterImage.setVisibility(GONE);
        super.onFinish(layout, success);
        if (mNoMoreData) {
            // No delay is requested, so the footer does not hold a result text it never showed.
            return 0;
        }
        mTitleText.setText(success ? R.string.footer_finish : R.string.footer_failed);
        // The result text shows this many milliseconds before the footer closes.
        return 500;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (mNoMoreData) {
            return;
        }
        switch (newState) {
            case PullUpToLoad:
                mTitleText.setText(R.string.footer_pulling);
                break;
            case ReleaseToLoad:
                mTitleText.setText(R.string.footer_release);
                break;
            case Loading:
                mTitleText.setText(R.string.footer_loading);
                mFooterImage.setVisibility(VISIBLE);
                mProgressDrawable.start();
                break;
            // Any other state, such as none or refresh finish, keeps the current text.
            default:
                break;
        }
    }

    /**
     * Returns true: this footer shows the no-more-data state itself.
     */
    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Repeated calls with the same value change nothing, so the text is not reset.
        if (mNoMoreData != noMoreData) {
            mNoMoreData = noMoreData;
            if (noMoreData) {
                mProgressDrawable.stop();
                mFooterImage.setVisibility(GONE);
                mTitleText.setText(R.string.footer_nothing);
            } else {
                // Leaving no-more-data restores the pulling text; the spinner stays hidden until
                // the next Loading state.
                mTitleText.setText(R.string.footer_pulling);
            }
        }
        return true;
    }
}
