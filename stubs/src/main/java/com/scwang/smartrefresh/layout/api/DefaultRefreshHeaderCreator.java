// Stand-in for SmartRefreshLayout 1.x (not served): a pull-to-refresh layout. See README.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
