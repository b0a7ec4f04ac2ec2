// Stand-in for the DCloud H5+ runtime (not served): base of native plug-ins. See README.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * A native plug-in. The page calls its public methods by name, each as (IWebview, org.json.JSONArray).
 */
public abstract class StandardFeature {

    /** Called by the runtime when the page's activity starts. */
    public abstract void onStart(Context context, Bundle savedInstanceState, String[] runtimeArgs);
}
