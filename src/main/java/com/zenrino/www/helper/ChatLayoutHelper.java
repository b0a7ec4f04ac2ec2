/*
 * Configures the plain chat and meeting chat screens. Each customize method installs
 * CustomMessageDraw as the renderer for custom messages and adds one extra action to the input
 * panel's "more" menu. Tapping that action builds a "chooseBiz" PluginBean with the current
 * conversation's id and whether the conversation is one-to-one, converts it to a URI, and sends it
 * to the mui side. The Activity given at construction is kept and later used by the click handlers
 * to broadcast and to bring the mui task forward.
 */
package com.zenrino.www.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.zenrino.www.R;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.utils.ToolUtil;
import com.zenrino.www.widget.ChatLayout;
import com.zenrino.www.widget.MeetingChatLayout;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.utils.CheckUtil;

public class ChatLayoutHelper {

    private final static String TAG = ChatLayoutHelper.class.getSimpleName();
    /**
     * Used as the Context in the click handlers at tap time, not only during setup.
     */
    private Activity mContext;

    public ChatLayoutHelper(Activity context) {
        mContext = context;
    }

    public void customizeChatLayout(ChatLayout layout) {
        //设置消息列表自定义消息绘制接口
        layout.getMessageLayout().setOnCustomMessageDrawListener(new CustomMessageDraw());
        InputLayout inputLayout = layout.getInputLayout();
        // Read once here only to decide visibility; the click handler fetches chat info again from
        // the chat manager when tapped.
        ChatInfo chatInfo = layout.getChatInfo();
        // 管理员群组隐藏输入区域
        if (chatInfo != null && CheckUtil.isAdminGroup(chatInfo.getId())) {
            inputLayout.setVisibility(View.GONE);
        } else {
            inputLayout.setVisibility(View.VISIBLE);
        }
        //消息输入界面更多按钮中加入入自定义按钮的示例
        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setIconResId(R.drawable.custom);
        action.setTitleId(R.string.associated_business);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatInfo chatInfo = layout.getChatManager().getCurrentChatInfo();
                PluginBean pb = new PluginBean();
                pb.setAction("chooseBiz");
                pb.setTraceid("chooseBiz");
                // Every conversation type other than C2C, not only groups, maps to "GROUP".
                pb.setSubAction(chatInfo.getType() == TIMConversationType.C2C ? "C2C" : "GROUP");
                pb.setId(chatInfo.getId());
                Intent inte = new Intent();
                inte.setAction("com.zenrino.www.mui");
                inte.putExtra("intent_data",
                        PluginBeanUtil.convertMuiProtocol(pb));
                mContext.sendBroadcast(inte);
                ToolUtil.moveTaskToMuiFront(mContext);
            }
        });
        inputLayout.addAction(action);
    }


    /**
     * Unlike customizeChatLayout, input visibility is left as it is, and the tap is routed by
     * whether MainActivity is alive.
     */
    public void customizeMeetingChatLayout(MeetingChatLayout layout) {
        //设置消息列表自定义消息绘制接口
        layout.getMessageLayout().setOnCustomMessageDrawListener(new CustomMessageDraw());
        InputLayout inputLayout = layout.getInputLayout();
        //消息输入界面更多按钮中加入入自定义按钮的示例
        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setIconResId(R.drawable.custom);
        action.setTitleId(R.string.associated_business);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatInfo chatInfo = layout.getChatManager().getCurrentChatInfo();
                PluginBean pb = new PluginBean();
                pb.setAction("chooseBiz");
                pb.setTraceid("chooseBiz");
                pb.setSubAction(chatInfo.getType() == TIMConversationType.C2C ? "C2C" : "GROUP");
                pb.setId(chatInfo.getId());
                String uri = PluginBeanUtil
                        .convertMuiProtocol(pb);
                // With MainActivity in the back stack, the URI is posted as an
                // "action_plugin_jump" event instead, and no broadcast is sent or task moved.
                if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                    PluginBeanUtil.postEventAction("action_plugin_jump", uri);
                } else {
                    Intent inte = new Intent();
                    inte.setAction("com.zenrino.www.mui");
                    inte.putExtra("intent_data", uri);
                    mContext.sendBroadcast(inte);
                    ToolUtil.moveTaskToMuiFront(mContext);
                }
            }
        });
        inputLayout.addAction(action);
    }
}
