/*
 * RecyclerView for the message list, laid out vertically from top to bottom and paired with
 * MessageListAdapter. When scrolling stops at the top of the list, it asks an OnLoadMoreHandler
 * for older messages.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;

/**
 * 消息列表；滑到顶部停下时请求更早的消息
 */
public class MessageLayout extends RecyclerView {

    private OnLoadMoreHandler mLoadMoreHandler;

    public MessageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // reverseLayout false keeps the oldest message first, which matches ChatProvider's order.
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    /**
     * 在 setAdapter(MessageListAdapter) 之后调用
     */
    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        ((MessageListAdapter) getAdapter()).setOnCustomMessageDrawListener(listener);
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // canScrollVertically(-1) is false when nothing more lies above. That is also true when
        // all messages fit on screen, so an idle scroll state then still triggers loadMore.
        if (state == SCROLL_STATE_IDLE && mLoadMoreHandler != null && !canScrollVertically(-1)) {
            mLoadMoreHandler.loadMore();
        }
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }
}
