/*
 * An abstract FragmentActivity that drives a fixed creation sequence. It sets the status bar and
 * calls onBaseCreate, then registers an IM listener and inflates the layout from getContentView.
 * Next it wires the optional title-bar views and calls initView, setListener and getData in that
 * order. The IM listener turns forced-offline and expired-signature events into an
 * "action_im_logout" plugin event, and on a disconnect with the network available it retries the
 * TUIKit login from stored "account" and "userSig". Spinner HUD helpers are provided for
 * subclasses.
 */
package com.zenrino.www.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.imsdk.log.QLog;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

/**
 * BaseBncActivity
 */
public abstract class BaseBncActivity extends FragmentActivity {
    private static final String TAG = BaseBncActivity.class.getSimpleName();
    private KProgressHUD hud;
    protected Activity mContext;
    protected TextView mTvTitle;
    private static TUIKitDialog tuiKitDialog;

    private IMEventListener mIMEventListener = new IMEventListener() {
        @Override
        public void onForceOffline() {
            PluginBeanUtil.postEventAction("action_im_logout",
                    "\u60a8\u7684\u5e10\u53f7\u5df2\u5728\u5176\u5b83\u7ec8\u7aef\u767b\u5f55");
        }

        @Override
        public void onUserSigExpired() {
            PluginBeanUtil.postEventAction("action_im_logout", "\u60a8\u7684\u767b\u5f55\u5df2\u8fc7\u671f");
        }

        @Override
        public void onDisconnected(int code, String desc) {
            if (NetWorkUtils.IsNetWorkEnable(Utils.getApp())) {
                retryLogin();
            }
        }
    };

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
                QLog.i(TAG, "imLogin errorCode = " + errCode + ", errorInfo = " + errMsg);
            }
        });
    }

    /**
     * Layout resource id passed to setContentView during onCreate.
     */
    protected abstract int getContentView();

    /**
     * Called before setContentView, so this layout's views cannot be found yet at that point.
     */
    protected abstract void onBaseCreate(Bundle savedInstanceState);

    /**
     * A null return shows an empty title; the value is used only if the layout has a tv_title
     * view.
     */
    protected abstract String getTitleText();

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void getData();

    /**
     * Any of these is null when the subclass layout has no view with the matching id, so
     * subclasses must check before use.
     */
    protected ImageView mIvBack, mIvTitleRight;
    protected TextView mTvTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white)); //设置状态栏颜色
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        // Runs after the status bar setup but before the listener is added and the content view is
        // inflated.
        onBaseCreate(savedInstanceState);
        TUIKit.addIMEventListener(mIMEventListener);
        setContentView(getContentView());

        // Looked up only after setContentView, because before that these lookups would return
        // null.
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvTitleRight = findViewById(R.id.iv_title_right);
        mTvTitleRight = findViewById(R.id.tv_title_right);
        //判断返回键是否存在，如果存在，则设置点击事件，没有的页面则会报空指针
        if (mIvBack != null) {
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (mTvTitle != null) {
            // getTitleText is called again below when non-null, so it should return the same value
            // on both calls.
            if (getTitleText() == null) {
                mTvTitle.setText("");
            } else {
                mTvTitle.setText(getTitleText());
            }
        }
        // Views are prepared first, then listeners are attached, then data is loaded, so getData
        // can rely on both earlier steps.
        initView();
        setListener();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate, so a destroyed activity no longer receives IM
        // events.
        TUIKit.removeIMEventListener(mIMEventListener);
    }

    protected void showLoading() {
        hud = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .show();
    }

    /**
     * Safe to call without an earlier showLoading; it does nothing when no HUD is showing.
     */
    protected void hideLoading() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }
}
