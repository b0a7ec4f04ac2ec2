// Stand-in for SmartRefreshLayout 1.x (not served): a pull-to-refresh layout. See README.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
