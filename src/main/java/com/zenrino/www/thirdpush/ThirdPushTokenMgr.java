/*
 * Holds one push registration id in a process-wide instance and reports it to the IM SDK as the
 * offline-push token under the XM_PUSH_BUZID business id. setThirdPushToken must run before
 * setPushTokenToTIM; otherwise the upload is skipped, and it can be called again later to re-send.
 * The result of the upload is only logged.
 */
package com.zenrino.www.thirdpush;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.zenrino.www.constant.PrivateConstants;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;

/**
 * Keeps the Mi push regId and hands it to the IM SDK as the offline-push token.
 */
public class ThirdPushTokenMgr {
    private static final String TAG = ThirdPushTokenMgr.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();

    private String mThirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return INSTANCE;
    }

    /**
     * May be null when registration failed before any regId was received.
     */
    public void setThirdPushToken(String token) {
        mThirdPushToken = token;
    }

    /**
     * 上报推送token到IM；没有token时跳过
     */
    public void setPushTokenToTIM() {
        // The token is copied into a final local so the success log shows the token that was
        // actually sent, even if the field changes meanwhile.
        final String token = mThirdPushToken;
        if (TextUtils.isEmpty(token)) {
            LogUtils.i(TAG, "setPushTokenToTIM: no push token yet");
            return;
        }
        TIMOfflinePushToken param = new TIMOfflinePushToken(PrivateConstants.XM_PUSH_BUZID, token);
        TIMManager.getInstance().setOfflinePushToken(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.e(TAG, "setOfflinePushToken err code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "setOfflinePushToken success, token = " + token);
            }
        });
    }
}
