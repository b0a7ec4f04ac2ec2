/*
 * The adapter contract the list accepts; ConversationListLayout casts any implementation it is
 * given to ConversationListAdapter.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation.interfaces;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider;

/**
 * 会话列表的适配器
 */
public interface IConversationAdapter {

    void setDataProvider(ConversationProvider provider);
}
