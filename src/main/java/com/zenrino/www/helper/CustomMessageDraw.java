/*
 * Turns each custom chat message into a meeting-share card. Messages whose element is not a custom
 * element are skipped. The payload bytes are parsed as JSON into MeetingShareBean, which also gets
 * the raw JSON and the message id, then CustomMeetingTIMUIController draws it.
 */
package com.zenrino.www.helper;

import com.blankj.utilcode.util.LogUtils;
import com.zenrino.www.bean.MeetingShareBean;
import com.google.gson.Gson;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * 自定义消息的接入
 */
public class CustomMessageDraw implements IOnCustomMessageDrawListener {


    private static final String TAG = "CustomMessageDraw";

    @Override
    public void onDraw(ICustomMessageViewGroup parent, MessageInfo messageInfo) {
        if (!(messageInfo.getElement() instanceof TIMCustomElem)) {
            return;
        }
        TIMCustomElem elem = (TIMCustomElem) messageInfo.getElement();
        try {
            // Bytes are decoded with the platform default charset.
            String json = new String(elem.getData());
            Gson gson = new Gson();
            MeetingShareBean meetingShareBean = gson.fromJson(json, MeetingShareBean.class);
            meetingShareBean.setItemJson(json);
            meetingShareBean.setMsgId(messageInfo.getId());
            CustomMeetingTIMUIController.onDraw(parent, meetingShareBean);
        } catch (Exception e) {
            // Any parse failure, including a null bean from empty data that makes setItemJson
            // throw, is only logged, and no card view is added.
            LogUtils.e(TAG, "invalid json: " + new String(elem.getData()) + " " + e.getMessage());
        }
    }


}
