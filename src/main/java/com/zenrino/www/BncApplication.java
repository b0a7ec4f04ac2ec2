/*
 * Sets up the app process: a static block installs global pull-to-refresh header and footer
 * factories, and onCreate picks the API base URL, stores fixed video and audio settings, builds
 * the video cache proxy and configures the shared OkGo HTTP client. Only in the main process does
 * it also start TUIKit, register Mi push and attach a lifecycle callback. That callback counts
 * started activities to tell the IM SDK when the app enters foreground or background. While the
 * app is in the background, it also keeps an IM listener registered that raises a top notification
 * for incoming messages.
 */
package com.zenrino.www;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.bean.AudioConfig;
import com.zenrino.www.bean.VideoConfig;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.helper.ConfigHelper;
import com.zenrino.www.helper.OfflinePushNotification;
import com.zenrino.www.utils.StorageUtils;
import com.zenrino.www.utils.ToolUtil;
import com.zenrino.www.widget.RefreshFooterLayout;
import com.zenrino.www.widget.RefreshHeaderLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.media.cache.LocalProxyConfig;
import com.media.cache.VideoDownloadManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.imsdk.TIMBackgroundParam;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.log.QLog;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.dcloud.application.DCloudApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class BncApplication extends DCloudApplication {
    private static final String TAG = BncApplication.class.getSimpleName();

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置主题颜色
                layout.setPrimaryColorsId(R.color.colorPrimary, R.color.colorPrimary);
                // A new header is built for each refresh layout, and the layout's primary colors
                // are set before the header is returned.
                return new RefreshHeaderLayout(context);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooterLayout createRefreshFooter(Context context, RefreshLayout layout) {
                return new RefreshFooterLayout(context);
            }
        });
    }

    /**
     * Assigned in onCreate, so it stays null until Application.onCreate has run.
     */
    private static BncApplication instance;

    /**
     * Returns the instance stored in onCreate; code that runs before that, such as the static
     * block, gets null.
     */
    public static BncApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored right after super.onCreate so that any later step of this method that reaches
        // instance() sees this object.
        instance = this;
        MultiDex.install(this);
        Utils.init(this);
        // The system property "bnc.baseurl" overrides the release URL when set. BASEURL is
        // assigned before initHttpUrl is called, so that call sees the chosen value.
        ApiConstant.BASEURL = System.getProperty("bnc.baseurl", ApiConstant.BASEURL_RELEASE);
        ApiConstant.initHttpUrl();
        initVideoConfig();
        initAudioConfig();
        initHttpConfig();

        // TUIKit, push registration and foreground/background tracking run only in the main
        // process; any other process of the app gets only the setup above.
        if (SessionWrapper.isMainProcess(getApplicationContext())) {
            //初始化 TUIKit
            TUIKit.init(this, getConfigs());
            LogUtils.i(TAG, "isMainProcess registerPush");
            MiPushClient.registerPush(this,
                    "MI_PUSH_APP_ID", "MI_PUSH_APP_KEY");//Mi
            // Registered once per main-process start, so there is one shared counter for all
            // activities.
            registerActivityLifecycleCallbacks(new StatisticActivityLifecycleCallback());
        }
    }

    /**
     * Builds a general config with read receipts shown and the cache directory under the app's
     * external Downloads folder. It stores that into TUIKit's shared configs and returns the same
     * shared object, which onCreate hands to TUIKit.init. Each call replaces the previously stored
     * general config.
     */
    public TUIKitConfigs getConfigs() {
        GeneralConfig generalConfig = new GeneralConfig();
        generalConfig.setShowRead(true);
        generalConfig.setAppCacheDir(Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
        TUIKit.getConfigs().setGeneralConfig(generalConfig);
        return TUIKit.getConfigs();
    }

    /**
     * Read, write and connect each time out after 15 s. Full request and response bodies are
     * logged only in a debuggable build.
     */
    private void initHttpConfig() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log相关
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(AppUtils.isAppDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        loggingInterceptor.setColorLevel(Level.INFO);
        // Added with addInterceptor, so it logs each call once at application level rather than
        // per network attempt.
        builder.addInterceptor(loggingInterceptor);
        //超时时间设置
        builder.readTimeout(15000L, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(15000L, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);   //全局的连接超时时间
        OkGo.getInstance().init(this)    //必须调用初始化
                .setOkHttpClient(builder.build())               //必须设置OkHttpClient
                .setCacheMode(CacheMode.NO_CACHE)               //全局统一缓存模式，不使用缓存
                .setCacheTime(-1L)                              //全局统一缓存时间，永不过期
                .setRetryCount(3);                              //全局统一超时重连次数
    }

    /**
     * Overwrites the saved video settings with the same fixed values on every launch and persists
     * them with saveCache. It then makes sure the cache directory exists and passes a proxy config
     * rooted there to VideoDownloadManager.
     */
    private void initVideoConfig() {
        VideoConfig videoConfig = ConfigHelper.getInstance().getVideoConfig();
        videoConfig.setVideoResolution(108);
        videoConfig.setVideoFillMode(false);
        videoConfig.setQosPreference(1);
        videoConfig.setMirrorType(0);
        videoConfig.saveCache();

        File videoCacheDir = StorageUtils.getVideoCacheDir(this);
        // Created here so the cache root handed to the proxy config below is an existing
        // directory.
        if (!videoCacheDir.exists()) {
            videoCacheDir.mkdir();
        }
        LocalProxyConfig config = new VideoDownloadManager.Build(this)
                .setCacheRoot(videoCacheDir)
                .setUrlRedirect(false)
                .setTimeOut(30000,
                        30000,
                        60000)
                .setConcurrentCount(3)
                .setIgnoreAllCertErrors(false).buildConfig();

        // The built config has no effect until it is passed to initConfig here.
        VideoDownloadManager.getInstance().initConfig(config);
    }

    /**
     * Like the video settings, these audio values are reset and saved on every application start.
     */
    private void initAudioConfig() {
        AudioConfig audioConfig = ConfigHelper.getInstance().getAudioConfig();
        audioConfig.setEnable16KSampleRate(true);
        audioConfig.setAudioVolumeType(0);
        audioConfig.saveCache();
    }

    /**
     * An inner, non-static class, so the IM listener can reach BncApplication.this for the
     * notifications it creates.
     */
    class StatisticActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

        /**
         * Number of activities started and not yet stopped; it drops to 0 only when no activity of
         * the app is started.
         */
        private int foregroundActivities = 0;
        /**
         * True when the last stop came from a configuration change. The start of the recreated
         * activity then brings the count back to 1 without being treated as a return to the
         * foreground.
         */
        private boolean isChangingConfiguration;

        /**
         * Registered only while the app is in the background: it is added on the background
         * transition and removed on the foreground one.
         */
        private IMEventListener mIMEventListener = new IMEventListener() {
            @Override
            public void onNewMessages(List<TIMMessage> msgs) {
                // 处理新消息
                for (TIMMessage msg : msgs) {
                    // Org-update messages get no popup; every other message in the batch gets its
                    // own OfflinePushNotification.
                    if (MessageInfoUtil.isUpdateOrgDao(msg)) {
                        // 组织更新消息不弹框
                    } else {
                        // 顶部弹框
                        new OfflinePushNotification(BncApplication.this, msg);
                    }

                }
            }
        };
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (1). When A opens B, B starts (2) before A stops (1), so the count
            // never reaches 0 and no transition is reported.
            foregroundActivities++;
            // Rotation example: the rotating activity stops with a configuration change, so the
            // count is 0 but no background is reported, and the flag becomes true. Its recreated
            // copy then starts with the count at 1 and the flag set, so no foreground is reported
            // either.
            if (foregroundActivities == 1 && !isChangingConfiguration) {
                // 应用切到前台处理
                QLog.i(TAG, "application enter foreground");
                TIMManager.getInstance().doForeground(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        QLog.e(TAG, "doForeground err = " + code + ", desc = " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        QLog.i(TAG, "doForeground success");
                    }
                });
                // After this, new messages that arrive while in the foreground no longer produce
                // popups from this class.
                TUIKit.removeIMEventListener(mIMEventListener);
            }
            // Cleared after every start, so only the first start after a configuration-change stop
            // is skipped.
            isChangingConfiguration = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity != null) {
                // If a non-empty activity name is stored under this key, it is passed to
                // moveRecentTaskToFront and the key is cleared, so each stored value is acted on
                // only once.
                String topActivity = SPUtils.getInstance().getString("sp_home_click_top_activity", "");
                if (!TextUtils.isEmpty(topActivity)) {
                    ToolUtil.moveRecentTaskToFront(activity, topActivity);
                    SPUtils.getInstance().put("sp_home_click_top_activity", "");
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            foregroundActivities--;
            // A stop for a configuration change (rotation) is not a move to the background.
            if (foregroundActivities == 0 && !activity.isChangingConfigurations()) {
                QLog.i(TAG, "application enter background");
                List<TIMConversation> conversationList = TIMManager.getInstance().getConversationList();
                // With no conversation list, doBackground is skipped, but the popup listener below
                // is still added.
                if (conversationList != null) {
                    // Unread counts of all conversations are summed into the single C2C unread
                    // value.
                    int count = 0;
                    for (TIMConversation conversation : conversationList) {
                        count += conversation.getUnreadMessageNum();
                    }
                    TIMBackgroundParam param = new TIMBackgroundParam();
                    // Example: two conversations with 3 and 4 unread give a C2C unread value of 7.
                    param.setC2cUnread(count);
                    TIMManager.getInstance().doBackground(param, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            QLog.e(TAG, "doBackground err = " + code + ", desc = " + desc);
                        }

                        @Override
                        public void onSuccess() {
                            QLog.i(TAG, "doBackground success");
                        }
                    });
                }
                // Added on every background transition; the matching removal happens on the next
                // foreground start.
                TUIKit.addIMEventListener(mIMEventListener);
            }
            // Recorded after the count check so that the next onActivityStarted can tell whether
            // this stop came from a configuration change.
            isChangingConfiguration = activity.isChangingConfigurations();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            // Logged at error level on every state save, whatever the outcome.
            QLog.e(TAG, "onActivitySaveInstanceState activity = " + activity + ", bundle = " + bundle);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            QLog.e(TAG, "onActivityDestroyed activity = " + activity);
        }
    }
}
