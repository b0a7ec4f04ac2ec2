/*
 * Shows a vertical contacts list with a loading bar that stays until data arrives or
 * setLoadingBarGone is called. setDataSource keeps the caller's list itself, and the adapter reads
 * mData on each bind, so later edits to that list appear after a notify on getAdapter(). In
 * multi-select mode, a row tap flips the bean's selected flag and rebinds that row before the
 * OnItemClickListener runs. The listener must be set before any tap.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：数据到达前显示加载条；多选模式下每行有勾选框，点击先切换 selected 再回调
 */
public class ContactListView extends LinearLayout {

    private RecyclerView mRecyclerView;
    private ProgressBar mLoadingBar;
    private final ContactAdapter mAdapter = new ContactAdapter();
    /**
     * Starts empty, so getItemCount is 0 before setDataSource.
     */
    private List<ContactItemBean> mData = new ArrayList<>();
    private boolean mShowCheckBox;
    private OnItemClickListener mOnItemClickListener;

    public ContactListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.contact_list_view, this);
        mRecyclerView = findViewById(R.id.contact_member_list);
        mLoadingBar = findViewById(R.id.contact_loading_bar);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setDataSource(List<ContactItemBean> data) {
        // The reference is kept, not copied, so the positions reported to the listener index this
        // same list.
        mData = data;
        mLoadingBar.setVisibility(GONE);
        mAdapter.notifyDataSetChanged();
    }

    public void setShowCheckBox(boolean show) {
        mShowCheckBox = show;
        // All rows rebind, so every check box shows or hides at once.
        mAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setLoadingBarGone() {
        mLoadingBar.setVisibility(GONE);
    }

    /**
     * 当前显示的列表，位置与 onItemClick 的 position 一致
     */
    public List<ContactItemBean> getGroupData() {
        return mData;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {

        @NonNull
        @Override
        public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ContactHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ContactHolder holder, int position) {
            final ContactItemBean bean = mData.get(position);
            // 没有备注来源，名称取昵称，没有时取ID
            holder.tvName.setText(TextUtils.isEmpty(bean.getNickname()) ? bean.getId() : bean.getNickname());

            // A fresh list is built on each bind, in this order: member faces first, then the
            // single avatar URL, then a drawable by kind (group icon, then the group-chat entry
            // icon for top items, else the default head). For example, a group with no faces and
            // no URL gets group_icon even if it is also top.
            List<Object> faces = new ArrayList<>();
            if (bean.getFaces() != null && !bean.getFaces().isEmpty()) {
                faces.addAll(bean.getFaces());
            } else if (!TextUtils.isEmpty(bean.getAvatarurl())) {
                faces.add(bean.getAvatarurl());
            } else if (bean.isGroup()) {
                faces.add(R.drawable.group_icon);
            } else if (bean.isTop()) {
                // "群聊"入口
                faces.add(R.drawable.chat_group);
            } else {
                faces.add(R.drawable.default_head);
            }
            holder.avatar.setIconUrls(faces);

            holder.checkBox.setVisibility(mShowCheckBox ? VISIBLE : GONE);
            // Set on every bind because rows are recycled, and the box would otherwise keep
            // another contact's state.
            holder.checkBox.setChecked(bean.isSelected());
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, since rows may have moved after binding.
                    int pos = holder.getAdapterPosition();
                    if (mShowCheckBox) {
                        // The flag changes first and the row is rebound, so the listener already
                        // sees the new state.
                        bean.setSelected(!bean.isSelected());
                        notifyItemChanged(pos);
                    }
                    mOnItemClickListener.onItemClick(pos, bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    private static class ContactHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ConversationIconView avatar;
        TextView tvName;

        ContactHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.contact_check_box);
            avatar = itemView.findViewById(R.id.contact_avatar);
            tvName = itemView.findViewById(R.id.contact_name);
        }
    }
}
