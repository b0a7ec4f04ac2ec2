/*
 * A base AppCompat activity that colors the status bar white with a light-status-bar flag on
 * Lollipop and later, and registers an IM event listener for the activity's lifetime. That
 * listener turns forced-offline and expired-signature events into an "action_im_logout" plugin
 * event. On a disconnect while the network is available, it logs back into TUIKit with the stored
 * "account" and "userSig" values. Subclasses show and hide a spinner HUD through showLoading and
 * hideLoading.
 */
package com.zenrino.www.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.utils.BncLog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

/**
 * BaseActivity
 */
public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Holds the HUD from the latest showLoading call; hideLoading dismisses only this one.
     */
    private KProgressHUD hud;
    protected AppCompatActivity mContext;
    private static TUIKitDialog tuiKitDialog;

    /**
     * One per activity: added in onCreate, removed in onDestroy.
     */
    private IMEventListener mIMEventListener = new IMEventListener() {
        @Override
        public void onForceOffline() {
            // The logout event carries a fixed message string as its payload; the same action is
            // used for both forced offline and expired signature.
            PluginBeanUtil.postEventAction("action_im_logout",
                    "\u60a8\u7684\u5e10\u53f7\u5df2\u5728\u5176\u5b83\u7ec8\u7aef\u767b\u5f55");
        }

        @Override
        public void onUserSigExpired() {
            PluginBeanUtil.postEventAction("action_im_logout", "\u60a8\u7684\u767b\u5f55\u5df2\u8fc7\u671f");
        }

        @Override
        public void onDisconnected(int code, String desc) {
            // A disconnect with no usable network is ignored here; a login is retried only when
            // the network is reported enabled.
            if (NetWorkUtils.IsNetWorkEnable(Utils.getApp())) {
                retryLogin();
            }
        }
    };

    /**
     * Static, so it uses no activity state. An empty stored account means no login attempt; a
     * success does nothing, and a failure is only logged.
     */
    private static void retryLogin() {
        String identifier = SPUtils.getInstance().getString("account");
        if (TextUtils.isEmpty(identifier)) {
            return;
        }
        String userSig = SPUtils.getInstance().getString("userSig");
        TUIKit.login(identifier, userSig, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtils.i(TAG, "imLogin errorCode = " + errCode + ", errorInfo = " + errMsg);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BncLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white)); //设置状态栏颜色
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            // ORed into the current flags so that other system UI flags already set on the decor
            // view are kept.
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        // Registered after super.onCreate and removed in onDestroy, so each live activity has
        // exactly one listener registered.
        TUIKit.addIMEventListener(mIMEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TUIKit.removeIMEventListener(mIMEventListener);
    }

    protected void showLoading() {
        hud = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .show();
    }

    protected void hideLoading() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }
}
