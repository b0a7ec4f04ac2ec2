/*
 * Lets a custom message drawer place its own view into a row's content area.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

/**
 * 消息行的内容区，自定义消息把自己的视图放进来
 */
public interface ICustomMessageViewGroup {

    void addMessageContentView(View view);
}
