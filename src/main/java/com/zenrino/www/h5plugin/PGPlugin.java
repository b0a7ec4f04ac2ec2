/*
 * Bridges the web page running in the MUI webview with native Android screens and IM login.
 * muiCallApp receives one JSON command, and processMuiCall parses it into a PluginBean and
 * branches on its action: login or logout, opening the phone book, meetings, chat, history
 * screens, or returning to the app. State is shared through the latest pWebview, lastCommand, the
 * static taskBackToMui flag and SPUtils keys such as cookieValue, account, userSig, txSDKAppId and
 * sp_mui_back_plugin. Replies reach the page through sendJs, either directly or from
 * PluginReceiver when the native screens broadcast back. muiCallApp must run first, since it sets
 * the webview and registers the receiver that the other paths use.
 */
package com.zenrino.www.h5plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.R;
import com.zenrino.www.activity.JoinMeetingActivity;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.activity.MeetingImRecordActivity;
import com.zenrino.www.activity.TRTCVideoRoomActivity;
import com.zenrino.www.chat.ChatActivity;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.http.JsonCallback;
import com.zenrino.www.utils.ToolUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.session.SessionWrapper;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonBean;
import com.tencent.qcloud.tim.uikit.bean.OrgPersonDataBean;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.dao.DbManager;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和h5通讯的插件
 */
public class PGPlugin extends StandardFeature {
    private static final String TAG = "PGPlugin";
    private static final int REQ_PERMISSION_CODE = 0x1001;
    /**
     * Replaced on every muiCallApp call, so sendJs, the receiver, the IM callbacks and the deny
     * dialog all act on the most recent webview and its activity.
     */
    private IWebview pWebview = null;
    /**
     * Created and registered on the first command and set back to null in toMuiLogin, so a later
     * command registers a new one; non-null marks a registered receiver.
     */
    private PluginReceiver pluginReceiver;//广播

    /**
     * Static flag set before opening a native screen that should lead back to the page; the
     * receiver reads and resets it on the IM broadcast to choose between returning to MUI and
     * bringing the Android task forward.
     */
    public static boolean taskBackToMui = false;//是否返回MUI

    /**
     * Raw JSON of the latest command, kept because the permission callback runs later and must
     * re-read the meeting entity from it.
     */
    private String lastCommand;//参数

    /**
     * MUI传递过来的指令
     *
     * @param pWebview Webview窗口对象
     * @param array    h5传递过来的数据
     */
    public void muiCallApp(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        // Only the first array element is read; it carries the whole command as one JSON string.
        String command = array.optString(0);
        LogUtils.dTag(TAG, "----muiCallApp---->" + command);

        processMuiCall(pWebview, command);
    }

    /**
     * 详细解析MUI传过来的指令
     *
     * @param pWebview     Webview窗口对象
     * @param command MUI传过来的JSON指令
     */
    private void processMuiCall(IWebview pWebview, String command) {
        // Stored before any early return, so the permission flow always sees the command that
        // started it.
        lastCommand = command;
        Activity activity = pWebview.getActivity();

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenrino.www.mui");//插件回调的广播
        intentFilter.addAction("com.zenrino.www.mui.im");//IM相关的广播
        intentFilter.addAction("receiver_intent_filter_to_mui");//MUI退出登录
        // The null check keeps one receiver per registration, so repeated commands do not register
        // duplicates that would each forward the same broadcast.
        if (pluginReceiver == null) {
            pluginReceiver = new PluginReceiver();
            // From API 33 a runtime-registered receiver must declare its export state;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(pluginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);//注册广播过滤器
            } else {
                activity.registerReceiver(pluginReceiver, intentFilter);//注册广播过滤器
            }
        }

        // The parsed action and subAction select exactly one branch below.
        PluginBean pluginBean = JSON.parseObject(command, PluginBean.class);
        //检测登录状态
        if (!"changeLoginStatus".equals(pluginBean.getAction()) && !"loginFinish".equals(pluginBean.getAction())
                && !"backToApp".equals(pluginBean.getAction())) {
            if (!ToolUtil.checkLoginStatus()) {
                toMuiLogin();
                return;
            }
        }

        //启动App，返回到MUI
        if ("runAPP".equals(pluginBean.getAction())) {
            ToolUtil.moveTaskToMuiFront(activity);
            return;
        }

        if ("changeLoginStatus".equals(pluginBean.getAction())) {//登录状态改变
            if ("login".equals(pluginBean.getSubAction())) {//登陆
                //设置App Cookie
                String cookie = pluginBean.getId();
                // Stored even when empty, because changeTabbar later rebuilds the Cookie header
                // from this saved value.
                SPUtils.getInstance().put("cookieValue", cookie);

                if (!TextUtils.isEmpty(cookie)) {
                    //设置全局的Cookie
                    HttpHeaders httpHeaders = new HttpHeaders();
                    httpHeaders.put("Cookie", cookie);//Mui设置的Cookie
                    OkGo.getInstance().addCommonHeaders(httpHeaders);//设置App请求通用Cookie

                    //通信IM账号
                    String mobile = "";
                    // The first segment containing "mobile" gives the account, e.g. "token=ab;
                    // mobile=12345" splits into "token=ab" and " mobile=12345", and splitting the
                    // second on "=" yields "12345".
                    String[] cookieParts = cookie.split(";");
                    for (String cookiePart : cookieParts) {
                        if (cookiePart.contains("mobile")) {
                            String[] keyValue = cookiePart.split("=");
                            mobile = keyValue[1];
                            break;
                        }
                    }

                    //设置IM账号相关信息（如txSDKAppId和userSign等）
                    String txSdkAppId = "";
                    // The IM credentials come from the raw JSON's entity object and are stored
                    // only when entity has userSig; otherwise txSdkAppId stays empty and the check
                    // below stops the login.
                    try {
                        JSONObject jsonObject = new JSONObject(command);
                        if (jsonObject.has("entity")) {
                            JSONObject entity = jsonObject.getJSONObject("entity");
                            if (entity != null && entity.has("userSig")) {
                                txSdkAppId = entity.getString("txSDKAppId");
                                String userSig = entity.getString("userSig");//userSig
                                String accName = entity.optString("name");//用户的昵称

                                // Stored as an int because refreshLoginIM and
                                // startJoinRoomInternal read it back with getInt.
                                SPUtils.getInstance().put("txSDKAppId", Integer.parseInt(txSdkAppId));
                                SPUtils.getInstance().put("accountName", accName);
                                SPUtils.getInstance().put("userSig", userSig);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Both checks run after the Cookie header is already set, so they only stop
                    // the account switch and IM login.
                    if (TextUtils.isEmpty(mobile)) {
                        ToastUtils.showShort("账号不正确");
                        return;
                    }

                    if (TextUtils.isEmpty(txSdkAppId)) {
                        ToastUtils.showShort("IM参数未获取");
                        return;
                    }

                    //对比账号改变
                    String oldAccount = SPUtils.getInstance().getString("account");
                    SPUtils.getInstance().put("account", mobile);
                    boolean accountChanged = true;
                    if (!TextUtils.isEmpty(oldAccount) && oldAccount.equals(mobile)) {
                        accountChanged = false;
                    }
                    if (accountChanged) {
                        OrgDaoHelper.deleteAllData(oldAccount);
                    }

                    //登录IM
                    loginIM(mobile);
                }
            } else if ("logout".equals(pluginBean.getSubAction())) {//退出登录
                //设置App Cookie
                SPUtils.getInstance().put("cookieValue", "");

                logout();//退出
            }
        } else if ("changeTabbar".equals(pluginBean.getAction())) {//底部TabBar改变
            String toPage = pluginBean.getToPage();
            // The saved cookie is re-applied as a common header before the native screen starts
            // issuing requests.
            String cookie = SPUtils.getInstance().getString("cookieValue");
            if ("2".equals(toPage)) {//打开电话簿
                //设置全局的Cookie
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.put("Cookie", cookie);//Mui设置的Cookie
                OkGo.getInstance().addCommonHeaders(httpHeaders);//设置App请求通用Cookie

                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("tabIndex", MainActivity.TAB_INDEX_MESSAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Activity任务栈开启
                activity.startActivity(intent);

                // The move to the front is posted 50 ms later instead of run at once, so it
                // happens after startActivity has been dispatched.
                BackgroundTasks.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolUtil.moveTaskToAndroidFront(activity);
                    }
                }, 50);
            }
        } else if ("startMeeting".equals(pluginBean.getAction())) {//创建会议
            String subAction = pluginBean.getSubAction();
            // Meeting creation runs as a chain: camera permission, then microphone, then the room
            // is started from lastCommand.
            if ("create".equals(subAction)) {//发起会议
                //判断权限，通过后发起会议
                showPermissionRequest(PermissionConstants.CAMERA);
            } else if ("join".equals(subAction)) {//参加会议
                // The flag and the saved bean let the receiver later send the page back to the
                // bean's fromPage when the native screen broadcasts.
                taskBackToMui = true;
                SPUtils.getInstance().put("sp_mui_back_plugin", JSON.toJSONString(pluginBean));

                String roomId = pluginBean.getId();
                Intent intent = new Intent(activity, JoinMeetingActivity.class);
                intent.putExtra("room_id", roomId + "");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Activity任务栈开启
                activity.startActivity(intent);
            }
        } else if ("startChat".equals(pluginBean.getAction())) {//开始聊天
            taskBackToMui = true;
            SPUtils.getInstance().put("sp_mui_back_plugin", JSON.toJSONString(pluginBean));

            // A subAction other than C2C or GROUP leaves the conversation type unset.
            String subAction = pluginBean.getSubAction();
            ChatInfo chatInfo = new ChatInfo();
            if ("C2C".equals(subAction)) {
                chatInfo.setType(TIMConversationType.C2C);//单聊
            } else if ("GROUP".equals(subAction)) {
                chatInfo.setType(TIMConversationType.Group);//群聊
            }
            chatInfo.setId(pluginBean.getId());//群ID或member_account(单聊对方ID)

            //如果存在，先关闭前一个聊天界面
            if (ActivityUtils.isActivityExistsInStack(ChatActivity.class)) {
                ActivityUtils.finishActivity(ChatActivity.class);
            }
            Intent intent = new Intent(activity, ChatActivity.class);
            intent.putExtra("chatInfo", chatInfo);
            // Unlike the other branches, this intent adds no NEW_TASK flag and no delayed task
            // move.
            activity.startActivity(intent);
        } else if ("meetingHistory".equals(pluginBean.getAction())) {//会议记录
            taskBackToMui = true;
            SPUtils.getInstance().put("sp_mui_back_plugin", JSON.toJSONString(pluginBean));

            Intent intent = new Intent(activity, MeetingImRecordActivity.class);
            intent.putExtra("group_id", pluginBean.getId());//群ID
            // The same activity serves both histories; type 2 is used here for meetings and type 1
            // below for chat.
            intent.putExtra("type", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Activity任务栈开启
            activity.startActivity(intent);

            //延时后将Android页面移到前台
            BackgroundTasks.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolUtil.moveTaskToAndroidFront(activity);
                }
            }, 50);
        } else if ("chatHistory".equals(pluginBean.getAction())) {//聊天记录
            taskBackToMui = true;
            SPUtils.getInstance().put("sp_mui_back_plugin", JSON.toJSONString(pluginBean));

            Intent intent = new Intent(activity, MeetingImRecordActivity.class);
            intent.putExtra("group_id", pluginBean.getId());//群ID
            intent.putExtra("type", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Activity任务栈开启
            activity.startActivity(intent);

            //延时后将Android页面移到前台
            BackgroundTasks.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToolUtil.moveTaskToAndroidFront(activity);
                }
            }, 50);
        } else if ("backToApp".equals(pluginBean.getAction())) {//返回App
            String subAction = pluginBean.getSubAction();
            if ("refresh".equals(subAction)) {
                // The refresh event is posted over EventBus before the Android task comes to the
                // front.
                PluginBeanUtil.postEventAction("action_plugin_refresh", null);
            }
            ToolUtil.moveTaskToAndroidFront(pWebview.getActivity());
        }
    }

    /**
     * Required by StandardFeature; nothing is set up at start, and all setup happens on the first
     * command.
     */
    @Override
    public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
    }

    /**
     * 跳转登录MUI
     */
    private void toMuiLogin() {
        // Unregistering and clearing the receiver here means the next muiCallApp registers it
        // again.
        if (pluginReceiver != null && pWebview != null) {
            pWebview.getActivity().unregisterReceiver(pluginReceiver);
            pluginReceiver = null;
        }

        SPUtils.getInstance().put("cookieValue", "");//设置app Cookie
        // logout posts the app logout event and signs out of IM for the stored account.
        logout();//退出IM

        PluginBean pluginBean = new PluginBean();
        pluginBean.setAction("toLogin");

        //发送给MUI
        String callJsonParams = PluginBeanUtil.convertMuiProtocol(pluginBean);
        // The page receives {"action":"toLogin"} built by PluginBeanUtil.convertMuiProtocol.
        sendJs(callJsonParams);

        //返回到MUI
        ToolUtil.moveTaskToMuiFront(pWebview.getActivity());//返回到MUI
    }

    /**
     * 发送到H5的指令
     *
     * @param params js参数
     */
    private void sendJs(String params) {
        LogUtils.dTag(TAG, "---sendJs-appCallMui-params-->" + params);
        //转义后放入JS单引号字符串中
        String safeParams = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'");
        // A null params string is concatenated as the text null inside the quotes.
        String jsCall = "javascript:if(appCallMui){appCallMui('" + safeParams + "')}";
        // Nothing is sent before the first muiCallApp has set the webview.
        if (pWebview != null) {
            pWebview.loadUrl(jsCall);
        }
    }

    ///////////////IM登录相关///////////////////////////////////////

    /**
     * IM登录
     *
     * @param account IM账号
     */
    private void loginIM(String account) {
        // For the same user, IM is refreshed only when getLoginStatus returns 3 and is otherwise
        // left alone; for a different or absent user, the current session is logged out before
        // logging in.
        String loginUser = TIMManager.getInstance().getLoginUser();
        boolean needLogin = true;
        if (!TextUtils.isEmpty(loginUser) && account.equals(loginUser)) {
            needLogin = false;
        }
        if (!needLogin) {//已经登录了
            int loginStatus = TIMManager.getInstance().getLoginStatus();
            if (!TextUtils.isEmpty(account) && loginStatus == 3) {
                refreshLoginIM(account);//刷新IM信息
            }
        } else {//需要登录
            logout();//IM退出当前的账号
            refreshLoginIM(account);//刷新IM信息
        }
    }

    /**
     * 刷新IM信息并登录
     *
     * @param account IM账号
     */
    private void refreshLoginIM(String account) {
        // The IM SDK is re-initialised with the stored app id only in the main process; the login
        // below runs in every process.
        if (SessionWrapper.isMainProcess(Utils.getApp().getApplicationContext())) {
            int txSDKAppId = SPUtils.getInstance().getInt("txSDKAppId");
            TUIKit.initIM(Utils.getApp(), txSDKAppId);//重新设置APPID
        }

        String userSig = SPUtils.getInstance().getString("userSig");
        // Both outcomes post action_plugin_refresh, so native screens update after either a
        // successful or a failed login.
        TUIKit.login(account, userSig, new IUIKitCallBack() {
            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtils.i(TAG, "imLogin errorCode = " + errCode + ", errorInfo = " + errMsg);
                PluginBeanUtil.postEventAction("action_plugin_refresh", null);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtils.i(TAG, "imLogin onSuccess ");
                PluginBeanUtil.postEventAction("action_plugin_refresh", null);

                //加载联系人信息
                loadOrganization(account);

                // A command saved under sp_mui_jump_plugin is replayed once after login; the key
                // is cleared before the replay, so a replay that leads to another login does not
                // run it again.
                String muiJumpPlugin = SPUtils.getInstance().getString("sp_mui_jump_plugin", "");
                if (!TextUtils.isEmpty(muiJumpPlugin)) {
                    SPUtils.getInstance().put("sp_mui_jump_plugin", "");//清空
                    //解析之前保存的指令
                    processMuiCall(pWebview, muiJumpPlugin);
                } else {
                    //跳转到电话簿页面
                    boolean inStack = ActivityUtils.isActivityExistsInStack(MainActivity.class);
                    LogUtils.i(TAG, "imLogin onSuccess MainActivity inStack  " + inStack);
                    if (!inStack) {
                        Intent intent = new Intent(pWebview.getActivity(), MainActivity.class);
                        intent.putExtra("tabIndex", MainActivity.TAB_INDEX_MESSAGE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Activity任务栈开启
                        pWebview.getActivity().startActivity(intent);

                        ToolUtil.moveTaskToMuiFront(pWebview.getActivity());//返回到MUI
                    }

                }
            }
        });
    }

    /**
     * IM退出登录
     */
    private void logout() {
        String account = SPUtils.getInstance().getString("account");
        // The logout event is always posted, while the database reset and IM logout run only when
        // an account is stored.
        PluginBeanUtil.postEventAction("action_app_logout", null);

        if (!TextUtils.isEmpty(account)) {
            // Drops the account's cached database instance before the IM session ends.
            DbManager.getInstance(account).clearInstance();

            TIMManager.getInstance().logout(new TIMCallBack() {

                @Override
                public void onError(int errCode, String errMsg) {
                    //错误码code和错误信息msg
                }

                @Override
                public void onSuccess() {
                    LogUtils.i(TAG, "imLogout onSuccess ");
                }

            });
        }
    }

    ///////////////运行时权限相关///////////////////////////////////////
    private void showPermissionRequest(String permissionGroup) {
        // Requests one group per call; the grant callback calls this method again for the
        // microphone, so the meeting starts only after both are granted.
        PermissionUtils.permission(permissionGroup)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        if (PermissionConstants.CAMERA.equals(permissionGroup)) {
                            showPermissionRequest(PermissionConstants.MICROPHONE);//继续申请麦克风权限
                        } else {
                            //开启会议
                            PluginBean pluginBean = JSON.parseObject(lastCommand, PluginBean.class);
                            String subAction = pluginBean.getSubAction();
                            if ("create".equals(subAction)) {//发起会议
                                try {
                                    JSONObject jsonObject = new JSONObject(lastCommand);
                                    if (jsonObject.has("entity")) {
                                        JSONObject entity = jsonObject.getJSONObject("entity");
                                        // The meeting starts only when the entity has imGroupId;
                                        // otherwise the grant ends with no visible result.
                                        if (entity != null && entity.has("imGroupId")) {
                                            String imGroupId = entity.getString("imGroupId");
                                            startJoinRoomInternal(pWebview.getActivity(), pluginBean, imGroupId);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                    @Override
                    public void onDenied() {
                        // The denial message follows the group being requested, either camera or
                        // audio recording.
                        if (PermissionConstants.CAMERA.equals(permissionGroup)) {
                            showDenyDialog(Utils.getApp().getString(R.string.permission_camera_deny_title),
                                    Utils.getApp().getString(R.string.permission_camera_deny));
                        } else {
                            showDenyDialog(Utils.getApp().getString(R.string.permission_record_audio_deny_title),
                                    Utils.getApp().getString(R.string.permission_record_audio_deny));
                        }
                    }
                }).request();
    }

    /**
     * 启动会议界面
     *
     * @param activity   当前界面
     * @param pluginBean 插件对象，id为房间号
     * @param imGroupId  IM群ID
     */
    private void startJoinRoomInternal(Activity activity, PluginBean pluginBean, String imGroupId) {
        Intent intent = new Intent(activity, TRTCVideoRoomActivity.class);
        // The account and credentials are read from the SPUtils values written during the login
        // command.
        String account = SPUtils.getInstance().getString("account");
        String token = SPUtils.getInstance().getString("userSig");

        intent.putExtra("sdk_app_id", SPUtils.getInstance().getInt("txSDKAppId"));
        intent.putExtra("user_sig", token);
        // The command id is the room number, e.g. "1001" becomes the int 1001.
        intent.putExtra("room_id", Integer.parseInt(pluginBean.getId()));
        intent.putExtra("user_id", account);
        intent.putExtra("group_id", imGroupId);

        // Always opens the room as its creator.
        intent.putExtra("creator", true);
        intent.putExtra("from_page", false);
        intent.putExtra("app_scene", TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        intent.putExtra("screen_capture", false);
        intent.putExtra("auto_audio_volumeType", 0);
        intent.putExtra("EarpieceMode", false);//默认是扬声器模式
        intent.putExtra("auto_received_video", true);
        intent.putExtra("auto_received_audio", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置新的Activity任务栈开启
        activity.startActivity(intent);
    }

    /**
     * 获取通讯录联系人
     */
    private void loadOrganization(final String account) {
        // A stored md5 of the local contacts is added as a query parameter when present.
        String md5 = OrgDaoHelper.queryMd5();
        String url = ApiConstant.URL_GET_CONTACTS;
        if (!TextUtils.isEmpty(md5)) {
            url += "?md5=" + md5;
        }
        OkGo.<OrgPersonDataBean>get(url).execute(new JsonCallback<OrgPersonDataBean>() {

            @Override
            public void onSuccess(Response<OrgPersonDataBean> response) {
                OrgPersonDataBean resultBeanBaseResponse = response.body();
                // The local contacts are replaced, by deleting and then saving, only on the
                // success code and when the data reports isChange.
                if (resultBeanBaseResponse != null && resultBeanBaseResponse.getCode() == ApiConstant.SUCCESS_CODE) {
                    OrgPersonBean data = response.body().getData();
                    if (data != null && data.isChange()) {//通讯录有改变
                        OrgDaoHelper.deleteAllData(account);
                        OrgDaoHelper.saveData(data);
                    }
                }
            }
        });
    }

    /**
     * Handles three actions: page replies are forwarded to sendJs, the IM broadcast chooses which
     * task comes to the front, and the logout broadcast sends the page to its login.
     */
    private class PluginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.dTag(TAG, taskBackToMui + "----onReceive--action-->" + action);
            if (action.equals("com.zenrino.www.mui")) {
                String params = intent.getStringExtra("intent_data");
                sendJs(params);
            } else if (action.equals("com.zenrino.www.mui.im")) {
                // The flag is reset before use, so each native screen opened from the page returns
                // to MUI only once.
                if (taskBackToMui) {
                    taskBackToMui = false;
                    //读取之前MUI状态的插件指令
                    String backPlugin = SPUtils.getInstance().getString("sp_mui_back_plugin", "");
                    if (!TextUtils.isEmpty(backPlugin)) {
                        PluginBean pluginBean = JSON.parseObject(backPlugin, PluginBean.class);
                        // The saved bean becomes a showWebView refresh aimed at its fromPage, and
                        // the saved value is then cleared.
                        String callJsonParams = PluginBeanUtil.convertBackMuiProtocol(pluginBean);
                        sendJs(callJsonParams);
                        SPUtils.getInstance().put("sp_mui_back_plugin", "");//清空MUI之后的指令
                    }

                    LogUtils.dTag(TAG, "----onReceive---->返回MUI");
                    ToolUtil.moveTaskToMuiFront(pWebview.getActivity());//返回到MUI
                } else {
                    //将Android页面移到前台
                    ToolUtil.moveTaskToAndroidFront(pWebview.getActivity());
                }
            } else if (action.equals("receiver_intent_filter_to_mui")) {
                // toMuiLogin also unregisters this receiver, so later broadcasts are missed until
                // the next command registers it again.
                toMuiLogin();
            }
        }
    }

    //显示权限被禁止弹窗
    private void showDenyDialog(String title, String message) {
        // Both listener methods are empty, so the dialog only informs the user.
        PopWindowUtil.buildAlertDialog(pWebview.getActivity(), title, message, Utils.getApp().getString(R.string.sure), new PopWindowUtil.EnsureListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void sure(Object data) {
            }
        }).show();
    }

}
