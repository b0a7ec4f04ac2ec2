// Stand-in for SmartRefreshLayout 1.x (not served): a pull-to-refresh layout. See README.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/** What a header and a footer share. */
public interface RefreshInternal {

    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);

    /** @return how many ms the finished header/footer stays open before it closes */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
