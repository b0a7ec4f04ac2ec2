/*
 * Binds ChatProvider's messages to chat rows. Each row gets an optional time header, an avatar on
 * the sender's side, a group sender name, and a content bubble that either shows summary text or
 * hosts a custom view. ChatProvider calls onMessagesAdded after every insertion, and the adapter
 * keeps the attached RecyclerView scrolled to the newest message when rows are appended. Custom
 * elements are drawn by the IOnCustomMessageDrawListener through the holder's
 * ICustomMessageViewGroup side, and sender profiles are looked up once per ID and cached.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.dao.OrgDaoHelper;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 消息行：自己的在右，别人的在左（群聊显示发送人姓名）；间隔超过5分钟显示时间；
 * 自定义消息交给 IOnCustomMessageDrawListener 绘制，没画出内容时显示摘要文字；
 * 语音显示秒数，点击播放，再点一次停止
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageHolder> {

    /**
     * In seconds, the same unit as getMsgTime: 300 s.
     */
    private static final long TIME_GAP = 5 * 60;

    private ChatProvider mProvider;
    private IOnCustomMessageDrawListener mOnCustomMessageDrawListener;
    /**
     * Captured in onAttachedToRecyclerView; scrollToEnd does nothing until then.
     */
    private RecyclerView mRecyclerView;
    // 发送人的通讯录资料，查不到的也记下
    private final Map<String, PersonsBean> mPersons = new HashMap<>();

    public void setDataSource(ChatProvider provider) {
        // Wires both ways: the provider gets this adapter, so later insertions arrive through
        // onMessagesAdded.
        mProvider = provider;
        provider.setAdapter(this);
        notifyDataSetChanged();
        scrollToEnd();
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        mOnCustomMessageDrawListener = listener;
        notifyDataSetChanged();
    }

    public MessageInfo getItem(int position) {
        return mProvider.getDataSource().get(position);
    }

    /**
     * ChatProvider 加入消息后调用：加在末尾时滚到最新，加在前面时下一行的时间需要重算
     */
    public void onMessagesAdded(int start, int count) {
        notifyItemRangeInserted(start, count);
        // If rows remain after the inserted range, the insert was at the front. For example, 3
        // older messages added to 10 gives start 0 and count 3, and row 3, the formerly first
        // message, is rebound because its predecessor changed and its time header may now hide.
        // Otherwise the insert was at the end, and the list scrolls to follow it.
        if (start + count < getItemCount()) {
            notifyItemChanged(start + count);
        } else {
            scrollToEnd();
        }
    }

    private void scrollToEnd() {
        // Guards against an empty list, where size minus one would be -1.
        if (mRecyclerView != null && getItemCount() > 0) {
            mRecyclerView.scrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        scrollToEnd();
    }

    @Override
    public int getItemCount() {
        // Zero until setDataSource is called, so the list renders empty rather than failing.
        return mProvider == null ? 0 : mProvider.getDataSource().size();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        MessageInfo info = getItem(position);
        MessageInfo previous = position > 0 ? getItem(position - 1) : null;
        // The first row always shows a time. Later rows show one only when more than TIME_GAP
        // seconds have passed: 1000 then 1301 shows it, while 1000 then 1300 does not.
        if (previous == null || info.getMsgTime() - previous.getMsgTime() > TIME_GAP) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(formatTime(info.getMsgTime()));
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        PersonsBean person = person(info.getFromUser());
        // Only the avatar on the sender's side is filled; the other one is hidden just below.
        ConversationIconView avatar = info.isSelf() ? holder.rightAvatar : holder.leftAvatar;
        // A missing profile puts a null URL in the list.
        avatar.setIconUrls(Collections.<Object>singletonList(person != null ? person.getHeadUrl() : null));
        holder.leftAvatar.setVisibility(info.isSelf() ? View.GONE : View.VISIBLE);
        holder.rightAvatar.setVisibility(info.isSelf() ? View.VISIBLE : View.GONE);
        holder.column.setGravity(info.isSelf() ? Gravity.END : Gravity.START);

        if (info.isGroup() && !info.isSelf()) {
            holder.tvName.setVisibility(View.VISIBLE);
            // Falls back to the raw sender ID when the profile or its name is missing.
            holder.tvName.setText(person != null && !TextUtils.isEmpty(person.getName())
                    ? person.getName() : info.getFromUser());
        } else {
            holder.tvName.setVisibility(View.GONE);
        }

        // 复用的行先去掉上一条自定义消息的视图
        holder.clearContent();
        // The bubble is set before the custom draw so that addMessageContentView can clear it
        // afterwards. Reversing the order would put the bubble behind custom views.
        holder.content.setBackgroundResource(info.isSelf() ? R.drawable.bubble_self : R.drawable.bubble_other);
        if (info.getElement() instanceof TIMCustomElem) {
            // The listener may add a view through the holder. If it adds none, tvBody stays
            // visible with the summary text.
            mOnCustomMessageDrawListener.onDraw(holder, info);
        }
        // A non-empty data path marks a voice message. Other rows drop any click listener left
        // behind by a recycled voice row.
        if (TextUtils.isEmpty(info.getDataPath())) {
            holder.tvBody.setText(info.getExtra());
            holder.content.setOnClickListener(null);
        } else {
            // The duration is appended through the msg_audio_second string resource.
            holder.tvBody.setText(info.getExtra() + " "
                    + holder.itemView.getContext().getString(R.string.msg_audio_second, info.getDuration()));
            final String path = info.getDataPath();
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is shared, so tapping any voice message while something is
                    // playing stops playback instead of starting this one.
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().stopPlay();
                    } else {
                        AudioPlayer.getInstance().startPlay(path);
                    }
                }
            });
        }
    }

    private PersonsBean person(String id) {
        // The database is queried at most once per sender ID for the adapter's lifetime.
        if (!mPersons.containsKey(id)) {
            mPersons.put(id, OrgDaoHelper.queryPerson(id));
        }
        return mPersons.get(id);
    }

    private static String formatTime(long seconds) {
        // Message times are in seconds, and DateUtils and Date need milliseconds.
        long millis = seconds * 1000;
        // Today's messages show only hours and minutes; older ones use the yyyy-MM-dd HH:mm
        // pattern.
        String pattern = DateUtils.isToday(millis) ? "HH:mm" : "yyyy-MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Holds one row's views. Implementing ICustomMessageViewGroup lets onBindViewHolder pass the
     * holder itself to the custom draw listener.
     */
    static class MessageHolder extends RecyclerView.ViewHolder implements ICustomMessageViewGroup {
        TextView tvTime;
        ConversationIconView leftAvatar;
        ConversationIconView rightAvatar;
        LinearLayout column;
        TextView tvName;
        FrameLayout content;
        TextView tvBody;

        MessageHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.chat_msg_time);
            leftAvatar = itemView.findViewById(R.id.chat_msg_left_avatar);
            rightAvatar = itemView.findViewById(R.id.chat_msg_right_avatar);
            column = itemView.findViewById(R.id.chat_msg_column);
            tvName = itemView.findViewById(R.id.chat_msg_user_name);
            content = itemView.findViewById(R.id.chat_msg_content);
            tvBody = itemView.findViewById(R.id.chat_msg_body);
        }

        void clearContent() {
            // Walks from the end so that removing a child does not shift the indexes still to
            // visit. tvBody is kept because it is bound on every pass.
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (content.getChildAt(i) != tvBody) {
                    content.removeViewAt(i);
                }
            }
            // Restores the summary text that a previous custom view may have hidden.
            tvBody.setVisibility(View.VISIBLE);
        }

        @Override
        public void addMessageContentView(View view) {
            // 自定义视图自带外观，不要气泡和摘要文字
            tvBody.setVisibility(View.GONE);
            // Resource 0 removes the bubble background.
            content.setBackgroundResource(0);
            content.addView(view);
        }
    }
}
