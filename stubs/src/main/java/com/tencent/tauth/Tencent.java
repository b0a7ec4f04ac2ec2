// Stand-in for the QQ open SDK share API (not served): answers as when QQ is not installed. See README.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    /** errorCode of a share when QQ is not installed */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent(appId);
    }

    /** QQ is never installed here, so the share fails at once through listener.onError. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ未安装",
                "appId=" + mAppId + ", targetUrl=" + params.getString("targetUrl")));
    }
}
