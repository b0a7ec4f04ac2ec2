/*
 * Draws a meeting-share custom message inside a chat bubble and wires what a tap does. onDraw
 * inflates the invite layout and attaches it to the message view group, then fills it by the
 * bean's version. Version 4 shows a meeting number and opens JoinMeetingActivity on tap. Version 5
 * omits the number, and on tap sends a "showMsg" PluginBean either to MainActivity as an event or
 * to the mui side as a broadcast. A null bean or any other version leaves the attached layout
 * unfilled and without a click handler.
 */
package com.zenrino.www.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.zenrino.www.BncApplication;
import com.zenrino.www.R;
import com.zenrino.www.activity.JoinMeetingActivity;
import com.zenrino.www.activity.MainActivity;
import com.zenrino.www.bean.MeetingShareBean;
import com.zenrino.www.h5plugin.PluginBeanUtil;
import com.zenrino.www.utils.ToolUtil;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.TUIKitImpl;
import com.tencent.qcloud.tim.uikit.bean.PluginBean;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;

public class CustomMeetingTIMUIController {
    private static final String TAG = CustomMeetingTIMUIController.class.getSimpleName();

    public static void onDraw(ICustomMessageViewGroup parent, MeetingShareBean meetingShareBean) {
        //加载自定义消息的xml文件到当前消息区域
        View view = LayoutInflater.from(BncApplication.instance()).inflate(R.layout.custom_message_meeting_invite_layout, null, false);
        parent.addMessageContentView(view);
        LinearLayout layout = view.findViewById(R.id.ll_meeting_msg);
        TextView title = view.findViewById(R.id.tv_meeting_title);
        TextView subTitle = view.findViewById(R.id.tv_meeting_sub_title);
        TextView meetingId = view.findViewById(R.id.tv_meeting_id);
        ImageView iconSmall = view.findViewById(R.id.iv_msg_logo);
        ImageView iconBig = view.findViewById(R.id.iv_msg_logo_big);
        TextView menuName = view.findViewById(R.id.tv_menu_name);

        // This check runs after the view has been added to the parent, so the empty layout stays
        // in the bubble when it returns.
        if (meetingShareBean == null) {
            return;
        }
        // Version picks the card style; e.g. version 4 with mId 1234 shows "会议号：1234" and opens
        // the join screen, while version 5 shows no number.
        if (meetingShareBean.getVersion() == 4) {
            title.setText(meetingShareBean.getTitle());
            subTitle.setText(meetingShareBean.getSubTitle());
            meetingId.setText("会议号：" + meetingShareBean.getmId());
            // A null or empty menu title falls back to the app_name string for the footer label.
            if (TextUtils.isEmpty(meetingShareBean.getMenuTitle())) {
                menuName.setText(Utils.getApp().getString(R.string.app_name));
            } else {
                menuName.setText(meetingShareBean.getMenuTitle());
            }
            GlideEngine.loadImage(iconBig, meetingShareBean.getPicUrl(),
                    R.drawable.ic_share_logo);
            GlideEngine.loadImage(iconSmall, meetingShareBean.getSmallPicUrl(),
                    R.drawable.ic_msg_logo);
            //点击会议邀请消息进入入会页面
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(BncApplication.instance(), JoinMeetingActivity.class);
                    // The room id is passed as a String here.
                    intent.putExtra("room_id", "" + meetingShareBean.getmId());
                    intent.putExtra("group_id", meetingShareBean.getGroupId());
                    // NEW_TASK is needed because the start goes through the application context
                    // rather than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TUIKit.getAppContext().startActivity(intent);
                }
            });

        } else if (meetingShareBean.getVersion() == 5) {
            title.setText(meetingShareBean.getTitle());
            subTitle.setText(meetingShareBean.getSubTitle());
            GlideEngine.loadImage(iconBig, meetingShareBean.getPicUrl(),
                    R.drawable.ic_share_logo);
            GlideEngine.loadImage(iconSmall, meetingShareBean.getSmallPicUrl(),
                    R.drawable.ic_msg_logo);
            if (TextUtils.isEmpty(meetingShareBean.getMenuTitle())) {
                menuName.setText(Utils.getApp().getString(R.string.app_name));
            } else {
                menuName.setText(meetingShareBean.getMenuTitle());
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only the tap routing differs from version 4; the fields shown are the same
                    // minus the meeting number.
                    PluginBean pb = new PluginBean();
                    pb.setAction("showMsg");
                    pb.setTraceid("showMsg");
                    // This id is the chat message id that CustomMessageDraw copied onto the bean,
                    // not the meeting id.
                    pb.setId(meetingShareBean.getMsgId());
                    String uri = PluginBeanUtil
                            .convertMeetingShareBean(pb, meetingShareBean);
                    // Same routing as the meeting chat action: an event when MainActivity is in
                    // the stack, otherwise a broadcast plus a task switch.
                    if (ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
                        PluginBeanUtil.postEventAction("action_plugin_jump", uri);
                    } else {
                        Intent inte = new Intent();
                        inte.setAction("com.zenrino.www.mui");
                        inte.putExtra("intent_data", uri);
                        TUIKitImpl.getAppContext().sendBroadcast(inte);
                        // Unlike ChatLayoutHelper, this passes the current top activity and its
                        // class name to moveTaskToFront instead of calling moveTaskToMuiFront.
                        Activity current = ActivityUtils.getTopActivity();
                        ToolUtil.moveTaskToFront(current,
                                current.getComponentName().getClassName());
                    }
                }
            });
        }

    }


}
