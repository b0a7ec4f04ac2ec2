/*
 * Hosts a five-tab bottom bar in which only the message tab (index 2) is rendered here, as an
 * InteractFragment; the other four indices are forwarded to the mui page as a JSON "changeTabbar"
 * PluginBean. The start tab comes from the "tabIndex" extra on create and again on each new
 * intent, defaulting to the message tab. Every mui-bound JSON, from tab clicks or from
 * "action_plugin_jump" events on EventBus, goes through setMuiResult, which starts the launcher
 * first when PandoraEntryActivity is not in the stack, then broadcasts and brings the mui task
 * forward. A home/recents receiver records the top activity class under
 * "sp_home_click_top_activity". The EventBus subscription and the receiver registered in
 * onBaseCreate are released in onDestroy.
 */
package com.zenrino.www.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.zenrino.www.R;
import com.zenrino.www.fragment.InteractFragment;
import com.zenrino.www.helper.HomeWatcherReceiver;
import com.zenrino.www.thirdpush.ThirdPushTokenMgr;
import com.zenrino.www.utils.ToolUtil;
import com.zenrino.www.widget.IconFontTextView;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.bean.IMPluginBeanUtil;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.component.UnreadCountTextView;
import com.tencent.qcloud.tim.uikit.component.dialog.TUIKitDialog;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;
import com.tencent.qcloud.tim.uikit.utils.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.dcloud.PandoraEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseBncActivity implements ConversationManagerKit.MessageUnreadWatcher, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult to tell this activity's batch request apart from
     * others.
     */
    private static final int REQ_PERMISSION_CODE = 0x1001;

    /**
     * Tab indices also index fragmentTags and are sent to mui as the id, fromPage and toPage
     * values.
     */
    public static final int TAB_INDEX_HOME = 0;
    public static final int TAB_INDEX_EXCHANGE = 1;
    public static final int TAB_INDEX_MESSAGE = 2;
    public static final int TAB_INDEX_WORK = 3;
    public static final int TAB_INDEX_MINE = 4;
    private String[] fragmentTags;

    private int currentTabIndex = TAB_INDEX_MESSAGE;
    /**
     * Index of the last tab switched to, sent as fromPage; for example, going from message (2) to
     * work (3) sends fromPage "2", toPage "3" and id "3".
     */
    private int preTabIndex;

    private RelativeLayout mRlContainer;

    private RelativeLayout mRlHome;
    private IconFontTextView mTvHome;
    private TextView mTvHomeText;

    private RelativeLayout mRlExchange;
    private IconFontTextView mTvExchange;
    private TextView mTvExchangeText;


    private RelativeLayout mRlInteract;
    private IconFontTextView mTvInteract;
    private TextView mTvInteractText;

    private UnreadCountTextView mMsgTotalUnread;

    private RelativeLayout mRlWork;
    private IconFontTextView mTvWork;
    private TextView mTvWorkText;

    private RelativeLayout mRlMine;
    private IconFontTextView mTvMine;
    private TextView mTvMineText;

    /**
     * The fragment currently shown in rl_container; only the message tab ever sets it.
     */
    private Fragment currentFrag;
    private InteractFragment interactFragment;

    private HomeWatcherReceiver homeWatcherReceiver;

    /**
     * Kept so repeated forced-logout events reuse one dialog, and so onDestroy can dismiss it.
     */
    private TUIKitDialog tuiKitDialog;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        fragmentTags = new String[]{"homePage", "exchange", "message", "work", "mine"};
        Intent intent = getIntent();
        if (intent != null) {
            currentTabIndex = intent.getIntExtra("tabIndex", TAB_INDEX_MESSAGE);
        }
        // Needed for onPluginActionEvent to receive events; it is paired with the unregister call
        // in onDestroy.
        EventBus.getDefault().register(this);
        // The boolean result is ignored; the outcome arrives in onRequestPermissionsResult.
        checkPermission(this);

        //监听按Home键
        homeWatcherReceiver = new HomeWatcherReceiver();
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast the receiver watches to detect home and
        // recent-apps presses.
        registerReceiver(homeWatcherReceiver, homeFilter);

    }

    @Override
    protected int getContentView() {
        return R.layout.main_activity;
    }


    @Override
    protected void getData() {

    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void initView() {

        mRlContainer = findViewById(R.id.rl_container);

        mRlHome = findViewById(R.id.rl_home);
        mTvHome = findViewById(R.id.tv_home);
        mTvHomeText = findViewById(R.id.tv_home_text);

        mRlExchange = findViewById(R.id.rl_exchange);
        mTvExchange = findViewById(R.id.tv_exchange);
        mTvExchangeText = findViewById(R.id.tv_exchange_text);

        mRlInteract = findViewById(R.id.rl_interact);
        mTvInteract = findViewById(R.id.tv_interact);
        mTvInteractText = findViewById(R.id.tv_interact_text);
        mMsgTotalUnread = findViewById(R.id.msg_total_unread);

        mRlWork = findViewById(R.id.rl_work);
        mTvWork = findViewById(R.id.tv_work);
        mTvWorkText = findViewById(R.id.tv_work_text);

        mRlMine = findViewById(R.id.rl_mine);
        mTvMine = findViewById(R.id.tv_mine);
        mTvMineText = findViewById(R.id.tv_mine_text);


        //初始化文件目录
        FileUtil.initPath();
        //设置消息未读数监听
        ConversationManagerKit.getInstance().addUnreadWatcher(this);
        //初始化群聊管理类
        GroupChatManagerKit.getInstance();
        // Applies the start tab read in onBaseCreate.
        switchTabByIndex(currentTabIndex);

        prepareThirdPushToken();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without "tabIndex" resets to the message tab, so any new intent without that
        // extra shows messages.
        currentTabIndex = intent.getIntExtra("tabIndex", TAB_INDEX_MESSAGE);
        LogUtils.dTag(TAG, "----onNewIntent--->" + currentTabIndex);
        switchTabByIndex(currentTabIndex);

        prepareThirdPushToken();
    }

    /**
     * On API 23 and above, collects whichever of the five permissions are not yet granted and
     * requests them all in one call, returning false; returns true when nothing is missing or on
     * older versions.
     */
    public static boolean checkPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Requests only when at least one permission is missing, so an already granted set
            // does not trigger the system dialog.
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(context,
                        permissions.toArray(new String[1]),
                        REQ_PERMISSION_CODE);
                return false;
            }
        }
        return true;
    }

    /**
     * 上报厂商推送 token
     */
    private void prepareThirdPushToken() {
        // Hands the vendor push token to the IM SDK and logs the Xiaomi push registration id; it
        // runs on create and on each new intent.
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        String miToken = MiPushClient.getRegId(mContext);
        LogUtils.i(TAG, "MiPushClient push success regId = " + miToken);
    }

    @Override
    protected void setListener() {
        mRlHome.setOnClickListener(this);
        mRlExchange.setOnClickListener(this);
        mRlInteract.setOnClickListener(this);
        mRlWork.setOnClickListener(this);
        mRlMine.setOnClickListener(this);


        // The receiver exists only if onBaseCreate ran first; the check avoids wiring a listener
        // to null.
        if (homeWatcherReceiver != null) {
            homeWatcherReceiver.setOnHomePressedListener(new HomeWatcherReceiver.OnHomePressedListener() {

                @Override
                public void onHomePressed() {
                    // Home and recents are handled the same way: the top activity's class name is
                    // stored, and that activity's task is excluded from recents through ToolUtil.
                    String topActivity = ActivityUtils.getTopActivity().getComponentName().getClassName();
                    SPUtils.getInstance().put("sp_home_click_top_activity", topActivity);
                    ToolUtil.setTaskExcludeFromRecents(mContext, topActivity);
                }

                @Override
                public void onRecentAppsPressed() {
                    String topActivity = ActivityUtils.getTopActivity().getComponentName().getClassName();
                    SPUtils.getInstance().put("sp_home_click_top_activity", topActivity);
                    ToolUtil.setTaskExcludeFromRecents(mContext, topActivity);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of finishing directly.
        if (!isFinishing()) {
            showExitAppDialog();
        }
    }

    private void switchTabByIndex(int tabIndex) {
        FragmentManager fm = getSupportFragmentManager();
        // A transaction is opened on every call but committed only in the message case; the mui
        // cases never touch fragments.
        FragmentTransaction ft = fm.beginTransaction();
        switch (tabIndex) {
            case TAB_INDEX_HOME:
                //跳转到mui 的 首页Tab
                returnMuiPage(tabIndex);
                break;
            case TAB_INDEX_EXCHANGE:
                //跳转到mui 渗透交换Tab
                returnMuiPage(tabIndex);
                break;
            case TAB_INDEX_MESSAGE:
                mTvInteract.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                mTvInteractText.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                mTvInteract.setText(getResources().getString(R.string.tab_icon_select_conversation_tab_text));

                // Looks up an existing fragment by tag first, for example after the activity is
                // recreated, so it is not added to the container twice.
                interactFragment = (InteractFragment) fm.findFragmentByTag(fragmentTags[tabIndex]);
                if (interactFragment == null) {
                    interactFragment = new InteractFragment();
                    //Fragment 尚未创建时添加到容器
                    ft.add(R.id.rl_container, interactFragment, fragmentTags[tabIndex]);
                }
                // On the first switch the fragment is only shown; after that the previous fragment
                // is hidden before the new one is shown.
                if (currentFrag == null) {
                    currentFrag = interactFragment;
                    ft.show(currentFrag);
                } else {
                    ft.hide(currentFrag);
                    ft.show(interactFragment);
                    currentFrag = interactFragment;
                }
                // Allows the switch to commit even after state was saved, such as from
                // onNewIntent, at the cost of the change being lost if that saved state is
                // restored.
                ft.commitAllowingStateLoss();
                preTabIndex = tabIndex;
                break;
            case TAB_INDEX_WORK:
                //跳转到mui 工作Tab
                returnMuiPage(tabIndex);
                break;
            case TAB_INDEX_MINE:
                //跳转到mui 我的Tab
                returnMuiPage(tabIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 回到mui tab页面
     */
    private void returnMuiPage(int tabIndex) {
        // Clears the top-activity record that the home/recents handlers write.
        SPUtils.getInstance().put("sp_home_click_top_activity", "");
        PluginBean pluginBean = new PluginBean();
        pluginBean.setAction("changeTabbar");
        pluginBean.setId(tabIndex + "");
        pluginBean.setFromPage(preTabIndex + "");
        pluginBean.setToPage(tabIndex + "");
        pluginBean.setTraceid("changeTabbar");
        // Updated only after fromPage has captured the old value.
        preTabIndex = tabIndex;
        setMuiResult(JSON.toJSONString(pluginBean));
    }

    private void sendChangeMui(final String eventStr) {
        Intent intent = new Intent();
        intent.setAction("com.zenrino.www.mui");
        // Same action and extra key that JoinMeetingActivity uses for its own mui broadcasts.
        intent.putExtra("intent_data", eventStr);
        mContext.sendBroadcast(intent);
        // The mui task is brought forward 50 ms after the broadcast, not at the same moment.
        BackgroundTasks.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToolUtil.moveTaskToMuiFront(mContext);
            }
        }, 50);
    }

    private void setMuiResult(final String eventStr) {
        //首页是否在栈中
        boolean isContain = ActivityUtils.isActivityExistsInStack(PandoraEntryActivity.class);
        // Without the home page in the stack, the launcher activity is started and the broadcast
        // is sent 3000 ms later; otherwise it is sent at once.
        if (!isContain) {
            ActivityUtils.startLauncherActivity();
            BackgroundTasks.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendChangeMui(eventStr);
                }
            }, 3000);
        } else {
            sendChangeMui(eventStr);
        }
    }

    @Override
    public void updateUnread(int count) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when registration happened in onBaseCreate.
        if (homeWatcherReceiver != null) {
            unregisterReceiver(homeWatcherReceiver);
        }
        if (tuiKitDialog != null) {
            tuiKitDialog.dismiss();
        }

        ConversationManagerKit.getInstance().destroyConversation();
        EventBus.getDefault().unregister(this);
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onClick(View v) {
        // Maps each bottom-bar container to its tab index; unknown ids do nothing.
        switch (v.getId()) {
            case R.id.rl_home:
                switchTabByIndex(TAB_INDEX_HOME);
                break;
            case R.id.rl_exchange:
                switchTabByIndex(TAB_INDEX_EXCHANGE);
                break;
            case R.id.rl_interact:
                switchTabByIndex(TAB_INDEX_MESSAGE);
                break;
            case R.id.rl_work:
                switchTabByIndex(TAB_INDEX_WORK);
                break;
            case R.id.rl_mine:
                switchTabByIndex(TAB_INDEX_MINE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQ_PERMISSION_CODE:
                // All results must be granted; an empty grantResults array, which is what a
                // cancelled request returns, counts as granted and shows no toast.
                boolean granted = true;
                for (int ret : grantResults) {
                    if (ret != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (!granted) {
                    //没有权限
                    ToastUtil.toastLongMessage("未全部授权，部分功能可能无法使用！");
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 接收事件总线事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPluginActionEvent(EventBean event) {
        // Events with no action string are ignored for every action type.
        if (event == null || TextUtils.isEmpty(event.getActionStr())) {
            return;
        }
        if ("action_plugin_jump".equals(event.getAction())) {
            LogUtils.dTag(TAG, "---onPluginActionEvent-->" + event.getActionStr());
            // The event's action string is already mui-bound JSON and takes the same route as tab
            // switches.
            setMuiResult(event.getActionStr());
        } else if ("action_im_logout".equals(event.getAction())) {
            LogUtils.dTag(TAG, "---onPluginActionEvent-->" + event.getActionStr());
            showExitDialog(event.getActionStr());
        }
    }


    public void showExitDialog(String forceOfflineMsg) {
        // Built once as non-cancelable with only a confirm button; later calls just retitle and
        // reshow it.
        if (tuiKitDialog == null) {
            tuiKitDialog = new TUIKitDialog(MainActivity.this)
                    .builder()
                    .setCancelable(false)
                    .setCancelOutside(false)
                    .setTitle(forceOfflineMsg)
                    .setDialogWidth(0.75f)
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming sends the IM login broadcast and closes this activity.
                            IMPluginBeanUtil.sendLoginBroadcast(mContext);
                            finish();
                        }
                    });
        } else {
            tuiKitDialog.setTitle(forceOfflineMsg);
        }
        tuiKitDialog.show();
    }

    public void showExitAppDialog() {
        // Skips showing the dialog on an activity that is finishing or destroyed.
        if (!ActivityUtils.isActivityAlive(this)) {
            return;
        }

        new TUIKitDialog(MainActivity.this)
                .builder()
                .setCancelable(true)
                .setCancelOutside(true)
                .setTitle("你确定退出吗？")
                .setDialogWidth(0.75f)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming removes this task and then finishes every activity.
                        ToolUtil.finishTaskAndRemove(mContext, TAG);
                        ActivityUtils.finishAllActivities();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();

    }
}
