/*
 * Handles Xiaomi push callbacks: it records the registration id and passes it to
 * ThirdPushTokenMgr, and it routes a tapped notification to a chat screen. On a tap, any open
 * ChatActivity is finished first. If PandoraEntryActivity is not in the stack, the app is
 * launched, and 3 seconds later the message's "ext" extra is turned into a "startChat" PluginBean,
 * saved under "sp_mui_jump_plugin" and posted as "action_plugin_jump". Otherwise ChatActivity is
 * started directly with the whole message. The pass-through and arrival callbacks only log.
 */
package com.zenrino.www.thirdpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.zenrino.www.chat.ChatActivity;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.tencent.qcloud.tim.uikit.bean.IMPushBean;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.dcloud.PandoraEntryActivity;

import java.util.List;

public class XiaomiMsgReceiver extends PushMessageReceiver {

    private static final String TAG = XiaomiMsgReceiver.class.getSimpleName();

    /**
     * Set only when a "register" result has code 0. Until then it stays null, and that null is
     * still handed to ThirdPushTokenMgr.
     */
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        LogUtils.d(TAG, "onReceivePassThroughMessage is called. ");
    }

    @Override
    public void onNotificationMessageClicked(Context context, final MiPushMessage miPushMessage) {
        LogUtils.d(TAG, "onNotificationMessageClicked miPushMessage " + miPushMessage.toString());

        /**
         * 先关闭已打开的ChatActivity；
         * 应用未启动：启动App，延时后用IMPushBean生成插件跳转数据，SPUtils保存并发送跳转事件
         * 应用已启动：打开ChatActivity并带上推送消息
         */

        if (ActivityUtils.isActivityExistsInStack(ChatActivity.class)) {
            ActivityUtils.finishActivity(ChatActivity.class);
        }

        if (!ActivityUtils.isActivityExistsInStack(PandoraEntryActivity.class)) {
            LogUtils.d(TAG, "onNotificationMessageClicked 启动APP了 ");
            ActivityUtils.startLauncherActivity();

            // Runs 3000 ms after the launcher activity is started. The runnable captures
            // miPushMessage, which is why the parameter is final.
            BackgroundTasks.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (miPushMessage != null) {
                        // A null "ext" makes fastjson's parseObject return null, so the runnable
                        // returns without saving or posting anything.
                        String ext = miPushMessage.getExtra().get("ext");
                        IMPushBean imPushBean = JSON.parseObject(ext, IMPushBean.class);
                        if (imPushBean == null) {
                            return;
                        }

                        PluginBean pluginBean = new PluginBean();
                        pluginBean.setAction("startChat");
                        // convType 1 maps to "C2C" and 2 maps to "GROUP". Any other value leaves
                        // subAction unset, while the action and id are still saved and posted.
                        if (imPushBean.getConvType() == 1) {
                            pluginBean.setSubAction("C2C");
                        } else if (imPushBean.getConvType() == 2) {
                            pluginBean.setSubAction("GROUP");
                        }
                        pluginBean.setId(imPushBean.getFromId());

                        // The same bean is kept in two forms: as JSON under this key, and as an
                        // event after conversion to the mui protocol.
                        SPUtils.getInstance().put("sp_mui_jump_plugin", JSON.toJSONString(pluginBean));

                        PluginBeanUtil.postEventAction("action_plugin_jump", PluginBeanUtil.convertMuiProtocol(pluginBean));
                    }
                }
            }, 3000);

        } else {
            // The app is running, so ChatActivity opens at once and the full MiPushMessage travels
            // as the "key_message" extra.
            Intent intent = new Intent(context, ChatActivity.class);
            intent.setData(Uri.parse("zenrino://com.zenrino.www.chat/detail"));
            intent.putExtra("key_message", miPushMessage);
            // NEW_TASK is required because the context here is a receiver context, not an
            // activity. CLEAR_TOP drops any activities above an existing ChatActivity in its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The URI form is built only for the log line and is not used to start anything.
            String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
            LogUtils.dTag(TAG, "intentUri = " + intentUri);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        LogUtils.d(TAG, "onNotificationMessageArrived is called. ");
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.d(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty. For "register"
        // this argument is the registration id.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log = "cmd: " + command + " | arg: " + cmdArg1 + " | result: " + message.getResultCode()
                + " | reason: " + message.getReason();
        LogUtils.d(TAG, log);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        }
        LogUtils.d(TAG, "regId: " + mRegId);

        // Runs for every result, including failures and other commands, so the token forwarded may
        // be null or an earlier id.
        ThirdPushTokenMgr.getInstance().setThirdPushToken(mRegId);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();

        // Only a successful "register" is looked at here; the id itself is stored by
        // onReceiveRegisterResult.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                String regId = arguments.get(0);
                LogUtils.d(TAG, "onCommandResult regId: " + mRegId);
            }
        }
    }
}
