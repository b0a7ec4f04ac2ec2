/*
 * Converts IM messages into MessageInfo for display. Non-text first elements are summarized as
 * labels from string resources. The json2 methods do the same for message bodies parsed from
 * history-file JSON, reading fields such as Text, Data, Desc, Ext, Url and Second. The class also
 * detects the organization-update system message and attaches offline push settings to outgoing
 * messages. Resource strings come from Utils.getApp(), so the application context must already be
 * available.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.bean.IMPushBean;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 消息与 MessageInfo 的转换，离线推送设置，聊天记录文件（REST 消息体）的回放转换
 */
public class MessageInfoUtil {

    /**
     * 组织更新的系统消息：一个 TIMCustomElem，data 为 JSON {"type":"updateOrgDao"}
     */
    public static final String TYPE_UPDATE_ORG_DAO = "updateOrgDao";

    public static boolean isUpdateOrgDao(TIMMessage msg) {
        // Scans every element, not only the first, and returns true at the first custom element
        // whose JSON type matches.
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem elem = msg.getElement(i);
            if (!(elem instanceof TIMCustomElem) || ((TIMCustomElem) elem).getData() == null) {
                continue;
            }
            // The bytes are decoded with the platform default charset.
            String data = new String(((TIMCustomElem) elem).getData());
            // 会议卡片等其他自定义消息也是 JSON，只认 type 字段
            if (data.startsWith("{")) {
                try {
                    JSONObject obj = JSON.parseObject(data);
                    // Only the type field is compared, exactly; other fields are ignored.
                    if (obj != null && TYPE_UPDATE_ORG_DAO.equals(obj.getString("type"))) {
                        return true;
                    }
                } catch (Exception e) {
                    // 不是合法 JSON，不是组织更新消息
                }
            }
        }
        return false;
    }

    /**
     * 发送前设置离线推送：ext 为 IMPushBean JSON，接收方点开推送后进入 fromId 的会话
     * （单聊是发送人自己，群聊是群ID）；extType 1 表示会议内的群聊
     */
    public static void setOfflinePushSettings(String loginUser, TIMMessage msg, ChatInfo chatInfo) {
        // Any conversation type other than C2C is treated as a group here.
        boolean c2c = chatInfo.getType() == TIMConversationType.C2C;
        IMPushBean pushBean = new IMPushBean();
        // A meeting group chat gives extType 1, convType 2 and fromId set to the group ID. A
        // one-to-one chat gives convType 1 and fromId set to loginUser.
        pushBean.setExtType(chatInfo.isMeetingChat() ? 1 : 0);
        pushBean.setConvType(c2c ? 1 : 2);
        pushBean.setFromId(c2c ? loginUser : chatInfo.getId());

        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        settings.setEnabled(true);
        settings.setExt(JSON.toJSONString(pushBean).getBytes());
        TIMMessageOfflinePushSettings.AndroidSettings androidSettings = new TIMMessageOfflinePushSettings.AndroidSettings();
        // 单聊标题为发送人姓名，群聊为群名；为空时由接收方查资料
        if (c2c) {
            PersonsBean sender = OrgDaoHelper.queryPerson(loginUser);
            // The title is null when the sender has no directory entry.
            androidSettings.setTitle(sender != null ? sender.getName() : null);
        } else {
            androidSettings.setTitle(chatInfo.getChatName());
        }
        settings.setAndroidSettings(androidSettings);
        msg.setOfflinePushSettings(settings);
    }

    /**
     * Returns one MessageInfo per message, in the input order.
     */
    public static List<MessageInfo> TIMMessages2MessageInfos(List<TIMMessage> msgs, boolean isGroup) {
        List<MessageInfo> infos = new ArrayList<>();
        for (TIMMessage msg : msgs) {
            infos.add(TIMMessage2MessageInfo(msg, isGroup));
        }
        return infos;
    }

    /**
     * 只取第一个元素显示
     */
    public static MessageInfo TIMMessage2MessageInfo(TIMMessage msg, boolean isGroup) {
        MessageInfo info = new MessageInfo();
        // The IM message ID replaces the random UUID assigned when MessageInfo is constructed.
        info.setId(msg.getMsgId());
        info.setTIMMessage(msg);
        info.setSelf(msg.isSelf());
        info.setGroup(isGroup);
        info.setFromUser(msg.getSender());
        info.setMsgTime(msg.timestamp());
        // A message with no elements keeps a null element and null display text.
        if (msg.getElementCount() > 0) {
            TIMElem elem = msg.getElement(0);
            info.setElement(elem);
            if (elem instanceof TIMTextElem) {
                info.setExtra(((TIMTextElem) elem).getText());
            } else if (elem instanceof TIMCustomElem) {
                info.setExtra(customText((TIMCustomElem) elem));
            } else if (elem instanceof TIMLocationElem) {
                // Other element types are stored as the element but leave the display text null.
                info.setExtra(locationText((TIMLocationElem) elem));
            }
        }
        return info;
    }

    public static void json2TextMessage(MessageInfo info, JSONObject content) {
        TIMTextElem elem = new TIMTextElem();
        // A missing Text field gives null text and null display text.
        elem.setText(content.getString("Text"));
        info.setElement(elem);
        info.setExtra(elem.getText());
    }

    public static void json2CustomMessage(MessageInfo info, JSONObject content) {
        TIMCustomElem elem = new TIMCustomElem();
        String data = content.getString("Data");
        String ext = content.getString("Ext");
        // Missing Data becomes an empty byte array, while missing Ext stays null.
        elem.setData(data == null ? new byte[0] : data.getBytes());
        elem.setDesc(content.getString("Desc"));
        elem.setExt(ext == null ? null : ext.getBytes());
        info.setElement(elem);
        // Desc "Meeting" is shown as "[Meeting]"; an empty Desc gives the generic custom label.
        info.setExtra(customText(elem));
    }

    public static void json2LocationElem(MessageInfo info, JSONObject content) {
        TIMLocationElem elem = new TIMLocationElem();
        elem.setDesc(content.getString("Desc"));
        // getDoubleValue returns 0 for a missing coordinate.
        elem.setLatitude(content.getDoubleValue("Latitude"));
        elem.setLongitude(content.getDoubleValue("Longitude"));
        info.setElement(elem);
        info.setExtra(locationText(elem));
    }

    public static void json2FileMessage(MessageInfo info, JSONObject content) {
        String name = content.getString("FileName");
        // FileName "a.pdf" appends "a.pdf" to the file label; a missing name leaves the label
        // alone. No element is set.
        info.setExtra(string(R.string.msg_file) + (name == null ? "" : name));
    }

    public static void json2ImageMessage(MessageInfo info, JSONObject content) {
        // The content is not read and no element is set; only the label is stored.
        info.setExtra(string(R.string.msg_image));
    }

    public static void json2CustomFaceMessage(MessageInfo info, JSONObject content) {
        info.setExtra(string(R.string.msg_face));
    }

    public static void json2AudioMessage(MessageInfo info, JSONObject content) {
        // The Url field becomes the data path. A missing Second field gives a duration of 0.
        info.setDataPath(content.getString("Url"));
        info.setDuration(content.getIntValue("Second"));
        info.setExtra(string(R.string.msg_audio));
    }

    public static void json2VideoMessage(MessageInfo info, JSONObject content) {
        info.setExtra(string(R.string.msg_video));
    }

    private static String customText(TIMCustomElem elem) {
        return TextUtils.isEmpty(elem.getDesc()) ? string(R.string.msg_custom) : "[" + elem.getDesc() + "]";
    }

    private static String locationText(TIMLocationElem elem) {
        // The location label is followed by the description, or by nothing when the description is
        // null.
        return string(R.string.msg_location) + (elem.getDesc() == null ? "" : elem.getDesc());
    }

    private static String string(int resId) {
        return Utils.getApp().getString(resId);
    }
}
