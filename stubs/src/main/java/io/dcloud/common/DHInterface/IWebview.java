// Stand-in for the DCloud H5+ runtime (not served): the page's webview as plug-ins see it. See README.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {

    /** The activity that shows the page. */
    Activity getActivity();

    /** Loads a URL into the page; "javascript:..." URLs run script in it. */
    void loadUrl(String url);
}
