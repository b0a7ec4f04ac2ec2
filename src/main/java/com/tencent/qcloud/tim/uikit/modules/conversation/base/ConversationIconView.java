/*
 * A UserIconView subclass with no behavior of its own; it supplies only the two-argument
 * constructor that XML inflation calls.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;

/**
 * 会话、联系人、消息行的头像，显示规则同 UserIconView
 */
public class ConversationIconView extends UserIconView {

    public ConversationIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
