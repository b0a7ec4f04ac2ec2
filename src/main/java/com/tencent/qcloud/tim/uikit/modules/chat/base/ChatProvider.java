/*
 * Holds the chat's messages in one ordered list and reports each insertion to the bound
 * MessageListAdapter as a start position and count, so the adapter refreshes only the new rows.
 * The adapter reads the same list back through getDataSource.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表的数据，按时间从旧到新；变化时通知绑定的 MessageListAdapter
 */
public class ChatProvider {

    private final ArrayList<MessageInfo> mDataSource = new ArrayList<>();
    private MessageListAdapter mAdapter;

    public void setAdapter(MessageListAdapter adapter) {
        mAdapter = adapter;
    }

    public List<MessageInfo> getDataSource() {
        return mDataSource;
    }

    /**
     * front 为 true 时加在最前（更早的历史），否则追加在最后
     */
    public void addMessageList(List<MessageInfo> msgs, boolean front) {
        // Prepending starts at index 0, and appending starts at the current size: for example, 10
        // messages plus 3 more gives start 10.
        int start = front ? 0 : mDataSource.size();
        mDataSource.addAll(start, msgs);
        if (mAdapter != null) {
            mAdapter.onMessagesAdded(start, msgs.size());
        }
    }

    /**
     * 新收到或刚发出的一条消息；同一条 IM 消息只加一次
     */
    public void addMessageInfo(MessageInfo info) {
        // Linear scan by ID. A repeat is dropped without notifying the adapter.
        for (MessageInfo item : mDataSource) {
            if (item.getId().equals(info.getId())) {
                return;
            }
        }
        mDataSource.add(info);
        if (mAdapter != null) {
            mAdapter.onMessagesAdded(mDataSource.size() - 1, 1);
        }
    }
}
