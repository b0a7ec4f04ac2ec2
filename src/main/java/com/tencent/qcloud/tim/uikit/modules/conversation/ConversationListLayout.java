/*
 * A vertical RecyclerView for the conversation list that hands item click and long-click listeners
 * on to its adapter instead of handling touches itself.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;

/**
 * 会话列表，点击和长按交给外部监听
 */
public class ConversationListLayout extends RecyclerView {

    /**
     * Set only through setAdapter(IConversationAdapter). Both listener setters dereference it, so
     * calling them first throws NullPointerException.
     */
    private ConversationListAdapter mAdapter;

    public ConversationListLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout manager is installed in the constructor, so rows lay out top to bottom, not
        // reversed, before any adapter is attached.
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    public void setAdapter(IConversationAdapter adapter) {
        // The cast means any IConversationAdapter that is not a ConversationListAdapter throws
        // ClassCastException here, before the super call.
        mAdapter = (ConversationListAdapter) adapter;
        super.setAdapter(mAdapter);
    }

    /**
     * 在 setAdapter 之后调用
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mAdapter.setOnItemLongClickListener(listener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo info);
    }

    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo info);
    }
}
