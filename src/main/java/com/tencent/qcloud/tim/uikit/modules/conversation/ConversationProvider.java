/*
 * Holds the rows of the conversation list and tells the attached adapter when they change:
 * setDataSource and clear refresh the whole list, while deleteConversation removes one row.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的数据，变化时通知绑定的适配器
 */
public class ConversationProvider {

    /**
     * This list object is never replaced, only refilled. getDataSource returns it directly, so
     * holders of it see later changes.
     */
    private final ArrayList<ConversationInfo> mDataSource = new ArrayList<>();
    private ConversationListAdapter mAdapter;

    public void attachAdapter(ConversationListAdapter adapter) {
        // Only one adapter is notified; a later call replaces the earlier one.
        mAdapter = adapter;
    }

    public List<ConversationInfo> getDataSource() {
        return mDataSource;
    }

    /**
     * The rows are copied into this provider's own list, so the caller's list is not kept.
     */
    public void setDataSource(List<ConversationInfo> infos) {
        mDataSource.clear();
        mDataSource.addAll(infos);
        notifyDataChanged();
    }

    /**
     * notify 为 false 时由调用方通知列表
     */
    public void deleteConversation(String id, boolean group, boolean notify) {
        for (int i = 0; i < mDataSource.size(); i++) {
            ConversationInfo info = mDataSource.get(i);
            // A row matches on both ID and group flag, so a user and a group with the same ID stay
            // distinct. Only the first match is removed.
            if (info.isGroup() == group && TextUtils.equals(info.getId(), id)) {
                mDataSource.remove(i);
                if (notify && mAdapter != null) {
                    // i is the row's position before removal, which is the position
                    // notifyItemRemoved expects.
                    mAdapter.notifyItemRemoved(i);
                }
                return;
            }
        }
    }

    public void clear() {
        mDataSource.clear();
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
