// Stand-in for SmartRefreshLayout 1.x (not served): a pull-to-refresh layout. See README.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {

    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
