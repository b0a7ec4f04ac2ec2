// Stand-in for SmartRefreshLayout 1.x (not served): a pull-to-refresh layout. See README.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (its XML child) between the default header and footer. A pull down past
 * the header's height, or autoRefresh, starts a refresh; a pull up past the footer's height, or a
 * RecyclerView content scrolled to its end with auto load-more on, starts a load-more. The finish
 * calls hand the result to the header/footer and close it after the delay it returns. The header
 * and footer draw their own colours: the primary colours are not used.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * With no creator set, this stub adds no header or footer, while SmartRefreshLayout 1.x falls
     * back to its own built-in default header and footer.
     */
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private View mContent;
    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mEnableAutoLoadMore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    // 拖动中：按下的位置、方向和内容的偏移
    private float mTouchY;
    private boolean mDragging;
    private boolean mDraggingDown;
    private int mDragOffset;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only child 0 is taken, and always as the content; the real layout also accepts a header
        // or footer declared as an XML child.
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
            if (mContent instanceof RecyclerView) {
                ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && mEnableAutoLoadMore && !recyclerView.canScrollVertically(1) && canLoadMore()) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
        if (sHeaderCreator != null) {
            mRefreshHeader = sHeaderCreator.createRefreshHeader(getContext(), this);
            addView(mRefreshHeader.getView());
        }
        if (sFooterCreator != null) {
            mRefreshFooter = sFooterCreator.createRefreshFooter(getContext(), this);
            addView(mRefreshFooter.getView());
        }
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        // Setting a listener does not turn load-more on here, unlike the real 1.x layout, which
        // enables load-more once a listener is set unless it was switched off by hand.
        mLoadMoreListener = listener;
        return this;
    }

    /** Opens the header and calls the refresh listener on the next main-loop turn. */
    @Override
    public boolean autoRefresh() {
        if (!canRefresh()) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (canRefresh()) {
                    startRefresh();
                }
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        finish(RefreshState.Refreshing, mRefreshHeader, RefreshState.RefreshFinish);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        finish(RefreshState.Loading, mRefreshFooter, RefreshState.LoadFinish);
        return this;
    }

    /** While running: shows the result, then closes after the delay the header/footer asks for. */
    private void finish(RefreshState running, RefreshInternal view, final RefreshState finished) {
        if (mState != running) {
            return;
        }
        int close = view != null ? view.onFinish(this, true) : 0;
        setState(finished);
        Runnable closer = new Runnable() {
            @Override
            public void run() {
                if (mState == finished) {
                    setState(RefreshState.None);
                }
            }
        };
        if (close > 0) {
            mHandler.postDelayed(closer, close);
        } else {
            // Closing here snaps the header or footer shut through a relayout, where the real
            // layout animates the content back into place.
            closer.run();
        }
    }

    private boolean canRefresh() {
        return mEnableRefresh && mState == RefreshState.None;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && mState == RefreshState.None;
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        if (old == state) {
            return;
        }
        mState = state;
        if (state == RefreshState.None) {
            mDragOffset = 0;
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.onStateChanged(this, old, state);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.onStateChanged(this, old, state);
        }
        requestLayout();
    }

    private int headerHeight() {
        return mRefreshHeader == null ? 0 : mRefreshHeader.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return mRefreshFooter == null ? 0 : mRefreshFooter.getView().getMeasuredHeight();
    }

    /** How far the content is moved down (up when negative). */
    private int spinner() {
        switch (mState) {
            case Refreshing:
            case RefreshFinish:
                return headerHeight();
            case Loading:
            case LoadFinish:
                return -footerHeight();
            case None:
                return 0;
            default:
                return mDragOffset;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    /** @return true while a pull is going on */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (!mDragging && mContent != null) {
                    if (dy > mTouchSlop && canRefresh() && !mContent.canScrollVertically(-1)) {
                        mDragging = true;
                        mDraggingDown = true;
                    } else if (dy < -mTouchSlop && canLoadMore() && !mContent.canScrollVertically(1)) {
                        mDragging = true;
                        mDraggingDown = false;
                    }
                }
                // The offset is plain dy/2 with no upper limit, while the real layout applies a
                // resistance curve that slows the pull and caps it at a multiple of the header
                // height.
                if (mDragging) {
                    // 阻尼：内容只跟手指走一半
                    int offset = (int) (dy / 2);
                    if (mDraggingDown) {
                        mDragOffset = Math.max(0, offset);
                        setState(mDragOffset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    } else {
                        mDragOffset = Math.min(0, offset);
                        setState(-mDragOffset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    }
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mState == RefreshState.ReleaseToRefresh) {
                        startRefresh();
                    } else if (mState == RefreshState.ReleaseToLoad) {
                        startLoadMore();
                    } else {
                        setState(RefreshState.None);
                    }
                    return true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(widthSpec, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        int wrapSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().measure(widthSpec, wrapSpec);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().measure(widthSpec, wrapSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + spinner();
        int right = getWidth() - getPaddingRight();
        int bottom = top + getHeight() - getPaddingTop() - getPaddingBottom();
        if (mContent != null) {
            mContent.layout(left, top, right, bottom);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.getView().layout(left, top - headerHeight(), right, top);
        }
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().layout(left, bottom, right, bottom + footerHeight());
        }
    }
}
