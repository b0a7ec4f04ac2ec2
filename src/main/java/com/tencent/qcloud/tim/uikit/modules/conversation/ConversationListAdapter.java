/*
 * Binds ConversationProvider's conversations to rows showing an icon, title, last message, time
 * and unread badge. Taps and long presses go to the listeners of ConversationListLayout's listener
 * types. setDataProvider hands this adapter to the provider through attachAdapter, and the
 * provider's list is then read on every bind. Both listeners must be set before rows are touched,
 * since the handlers call them directly.
 */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 会话行：头像、名称、最后一条消息、时间、未读数；长按选中的行高亮
 */
public class ConversationListAdapter extends RecyclerView.Adapter<ConversationListAdapter.ConversationHolder>
        implements IConversationAdapter {

    private ConversationProvider mProvider;
    private ConversationListLayout.OnItemClickListener mOnItemClickListener;
    private ConversationListLayout.OnItemLongClickListener mOnItemLongClickListener;

    @Override
    public void setDataProvider(ConversationProvider provider) {
        mProvider = provider;
        // Lets the provider notify this adapter when conversations change.
        provider.attachAdapter(this);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public ConversationInfo getItem(int position) {
        return mProvider.getDataSource().get(position);
    }

    @Override
    public int getItemCount() {
        // Zero before a provider is set.
        return mProvider == null ? 0 : mProvider.getDataSource().size();
    }

    @NonNull
    @Override
    public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
        return new ConversationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ConversationHolder holder, int position) {
        final ConversationInfo info = getItem(position);
        holder.icon.setIconUrls(info.getIconUrlList());
        holder.tvTitle.setText(info.getTitle());
        holder.tvMessage.setText(info.getLastMessageText());
        holder.tvTime.setText(formatTime(info.getLastMessageTime()));
        // Counts above 99 collapse to "99+": 120 shows 99+, and 99 shows 99. Zero hides the badge.
        if (info.getUnRead() > 0) {
            holder.tvUnread.setVisibility(View.VISIBLE);
            holder.tvUnread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        } else {
            holder.tvUnread.setVisibility(View.GONE);
        }
        // Selected rows get the line colour and others white. This is set on each bind because
        // rows are recycled.
        holder.itemView.setBackgroundResource(info.isSelected() ? R.color.line : R.color.white);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the holder at tap time, while info is the object
                // captured at bind.
                mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), info);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemLongClickListener.OnItemLongClick(v, holder.getAdapterPosition(), info);
                // Returning true consumes the long press, so no tap follows it.
                return true;
            }
        });
    }

    /**
     * 今天的显示时分，更早的显示月日
     */
    private static String formatTime(long seconds) {
        // Conversation times are in seconds; multiplying by 1000 gives the milliseconds that
        // DateUtils and Date expect.
        long millis = seconds * 1000;
        String pattern = DateUtils.isToday(millis) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    static class ConversationHolder extends RecyclerView.ViewHolder {
        ConversationIconView icon;
        TextView tvTitle;
        TextView tvMessage;
        TextView tvTime;
        TextView tvUnread;

        ConversationHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.conversation_icon);
            tvTitle = itemView.findViewById(R.id.conversation_title);
            tvMessage = itemView.findViewById(R.id.conversation_last_msg);
            tvTime = itemView.findViewById(R.id.conversation_time);
            tvUnread = itemView.findViewById(R.id.conversation_unread);
        }
    }
}
