// Stand-in for the DCloud H5+ runtime (not served): the launcher activity that shows the H5 page. See README.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page's activity. Its webview runs no script: each URL it is given (the plug-in's
 * "javascript:appCallMui(...)" calls) is recorded in order and shown on the screen.
 */
public class PandoraEntryActivity extends Activity {

    private final List<String> mLoadedUrls = new ArrayList<>();
    private TextView mPageText;

    private final IWebview mWebview = new IWebview() {
        @Override
        public Activity getActivity() {
            return PandoraEntryActivity.this;
        }

        @Override
        public void loadUrl(String url) {
            mLoadedUrls.add(url);
            if (mPageText != null) {
                mPageText.append(url + "\n");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageText = new TextView(this);
        ScrollView page = new ScrollView(this);
        page.addView(mPageText);
        setContentView(page);
    }

    /** The webview the page's plug-in calls come from. */
    public IWebview getWebview() {
        return mWebview;
    }

    /** Every URL loaded into the page, oldest first. */
    public List<String> getLoadedUrls() {
        return Collections.unmodifiableList(mLoadedUrls);
    }
}
