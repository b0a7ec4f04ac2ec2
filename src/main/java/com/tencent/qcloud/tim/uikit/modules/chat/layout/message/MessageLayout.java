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

    private IOnCustomMessageDrawListener mOnCustomMessageDrawListener;
    private OnLoadMoreHandler mLoadMoreHandler;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    public void setAdapter(MessageListAdapter adapter) {
        super.setAdapter(adapter);
        if (mOnCustomMessageDrawListener != null) {
            adapter.setOnCustomMessageDrawListener(mOnCustomMessageDrawListener);
        }
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        mOnCustomMessageDrawListener = listener;
        if (getAdapter() instanceof MessageListAdapter) {
            ((MessageListAdapter) getAdapter()).setOnCustomMessageDrawListener(listener);
        }
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mLoadMoreHandler != null && !canScrollVertically(-1)) {
            mLoadMoreHandler.loadMore();
        }
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }
}
