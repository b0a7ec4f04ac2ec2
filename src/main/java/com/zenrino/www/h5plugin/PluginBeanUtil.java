/*
 * Builds the JSON strings sent to the web page and posts app events over EventBus. Each converter
 * copies selected PluginBean fields into a fastjson object and serializes it; convertMuiProtocol
 * produces what PGPlugin sends for toLogin, and convertBackMuiProtocol is what its receiver sends
 * when returning to the page. postEventAction posts an EventBean and treats action_im_logout
 * separately.
 */
package com.zenrino.www.h5plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.bean.MeetingShareBean;
import com.zenrino.www.bean.PendingListBean;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.bean.EventBean;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;

import io.dcloud.PandoraEntryActivity;

import org.greenrobot.eventbus.EventBus;

public class PluginBeanUtil {

    /**
     * PendingListBean 转 JSON-String
     *
     * @param pluginBean 插件对象
     * @param pendingBean 实体对象
     * @return JSON字符串
     */
    public static String convertPendingBean(PluginBean pluginBean, PendingListBean.DataBeanX.AaDataBean pendingBean) {
        JSONObject jsonObject = new JSONObject();//根对象
        jsonObject.put("action", pluginBean.getAction());
        jsonObject.put("traceid", pluginBean.getTraceid());

        // The item JSON is parsed so the entity nests as an object instead of an escaped string.
        JSONObject entity = JSONObject.parseObject(pendingBean.getItemJson());
        jsonObject.put("entity", entity);
        return JSON.toJSONString(jsonObject);
    }

    /**
     * MeetingShareBean 转 JSON-String
     * @param pluginBean 插件对象
     * @param messageBean 实体对象
     * @return JSON字符串
     */
    public static String convertMeetingShareBean(PluginBean pluginBean, MeetingShareBean messageBean) {
        JSONObject jsonObject = new JSONObject();//根对象
        jsonObject.put("action", pluginBean.getAction());
        jsonObject.put("traceid", pluginBean.getTraceid());
        jsonObject.put("id", pluginBean.getId());

        // Same shape as the pending converter, with the plugin id added.
        JSONObject entity = JSONObject.parseObject(messageBean.getItemJson());
        jsonObject.put("entity", entity);
        return JSON.toJSONString(jsonObject);
    }

    /**
     * 转换MUI插件协议
     *
     * @param pluginBean 插件对象
     * @return JSON字符串
     */
    public static String convertMuiProtocol(PluginBean pluginBean) {
        // Copies the six protocol fields; fastjson's default serialization leaves out any field
        // whose value is null.
        JSONObject jsonObject = new JSONObject();//根对象
        jsonObject.put("action", pluginBean.getAction());
        jsonObject.put("subAction", pluginBean.getSubAction());
        jsonObject.put("id", pluginBean.getId());
        jsonObject.put("fromPage", pluginBean.getFromPage());
        jsonObject.put("toPage", pluginBean.getToPage());
        jsonObject.put("traceid", pluginBean.getTraceid());
        return JSON.toJSONString(jsonObject);
    }

    /**
     * 返回MUI插件协议
     *
     * @param pluginBean 插件对象
     * @return JSON字符串
     */
    public static String convertBackMuiProtocol(PluginBean pluginBean) {
        JSONObject jsonObject = new JSONObject();//根对象
        // Action and subAction are fixed, and fromPage fills both id and toPage, e.g. fromPage "3"
        // gives {"action":"showWebView","subAction":"refresh","id":"3","toPage":"3",...}.
        jsonObject.put("action", "showWebView");
        jsonObject.put("subAction", "refresh");
        jsonObject.put("id", pluginBean.getFromPage());//到达的页面也跳回当前页面
        jsonObject.put("toPage", pluginBean.getFromPage());//到达的页面也跳回当前页面
        jsonObject.put("traceid", pluginBean.getTraceid());
        return JSON.toJSONString(jsonObject);
    }

    /**
     * 发送EventBus同步插件事件
     */
    public static void postEventAction(String action, String actionStr) {
        EventBean event = new EventBean();
        event.setAction(action);
        // An empty or null actionStr leaves the field unset on the event.
        if (!TextUtils.isEmpty(actionStr)) {
            event.setActionStr(actionStr);
        }

        // On IM logout the saved cookie is cleared; if the top activity is the MUI entry, a
        // toLogin/dropped command is broadcast for PGPlugin's receiver to forward to the page, and
        // otherwise MainActivity is opened and the event is posted.
        if ("action_im_logout".equals(action)) {
            //设置App Cookie
            SPUtils.getInstance().put("cookieValue", "");

            Activity topActivity = ActivityUtils.getTopActivity();
            // The top activity is matched by whether its class name contains the MUI entry's
            // simple name.
            if (topActivity.getComponentName().getClassName().contains(PandoraEntryActivity.class.getSimpleName())) {//是Mui
                PluginBean muiBean = new PluginBean();
                muiBean.setAction("toLogin");
                muiBean.setSubAction("dropped");

                //发送广播给Mui
                Intent intent = new Intent();
                intent.setAction("com.zenrino.www.mui");
                intent.putExtra("intent_data", PluginBeanUtil.convertMuiProtocol(muiBean));
                Utils.getApp().sendBroadcast(intent);
            }else {
                ActivityUtils.startActivity(new Intent(TUIKit.getAppContext(), MainActivity.class));
                EventBus.getDefault().post(event);
            }

            // Returning here keeps the logout event from reaching the general post below, so in
            // the MUI case it is never posted.
            return;
        }

        EventBus.getDefault().post(event);
    }
}
