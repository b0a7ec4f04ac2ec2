/*
 * Shows search results in a RecyclerView, where each ContactItemBean's own view type selects a
 * header, a "more" row or a contact row. onCreateViewHolder inflates a layout by that type.
 * onBindViewHolder picks its branch by holder class and fills in text, avatars and click handlers.
 * Clicks are passed to one OnItemClickListener, set through setOnItemClickListener: contact rows
 * report their bean and "more" rows report their view type.
 */
package com.tencent.qcloud.tim.uikit.modules.group.apply;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = GroupMemberSearchAdapter.class.getSimpleName();

    protected LayoutInflater mInflater;
    /**
     * Holds the caller's list reference, so changes the caller makes to that list show up after a
     * notify call.
     */
    protected List<ContactItemBean> mData;

    private OnItemClickListener listener;

    private String keyword;

    public GroupMemberSearchAdapter(List<ContactItemBean> data) {
        this.mData = data;
        // Uses the application context from TUIKit rather than an Activity, so the adapter can be
        // built without a parent view.
        mInflater = LayoutInflater.from(TUIKit.getAppContext());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes straight from the data, so the bean list alone decides which rows are
        // headers, "more" rows or contacts.
        return mData.get(position).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: header, 4 and 3: "more" rows, anything else: contact row
        if (viewType == 1) {
            HeaderHolder headerHolder = new HeaderHolder(mInflater.inflate(R.layout.item_list_header,
                parent, false));
            return headerHolder;
        } else if (viewType == 4) {
            MoreHolder groupMoreHolder = new MoreHolder(mInflater.inflate(R.layout.item_list_more,
                parent, false));
            return groupMoreHolder;
        } else if (viewType == 3) {
            MoreHolder moreHolder = new MoreHolder(mInflater.inflate(R.layout.item_list_more,
                parent, false));
            return moreHolder;
        } else {
            ContactHolder contactHolder = new ContactHolder(mInflater.inflate(R.layout.item_search_list,
                parent, false));
            return contactHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactItemBean contactBean = mData.get(position);
        // HeaderHolder extends ContactHolder, so it must be tested first. Otherwise headers would
        // fall into the contact branch and get a contact title and avatar.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).tvTitle.setText(contactBean.getNickname());
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at click time, so it may be set or replaced after
                    // rows have been bound.
                    if (listener != null) {
                        listener.onMoreClick(contactBean.getItemViewType());
                    }
                }
            });
        } else if (holder instanceof ContactHolder) {
            ContactHolder contactHolder = (ContactHolder) holder;
            // Title falls back from remark to nickname to id. For example, an empty remark,
            // nickname "Ann" and id "u1" show "Ann".
            String title = contactBean.getId();
            if (!TextUtils.isEmpty(contactBean.getRemark())) {
                title = contactBean.getRemark();
            } else if (!TextUtils.isEmpty(contactBean.getNickname())) {
                title = contactBean.getNickname();
            }
            contactHolder.tvTitle.setText(title);
            contactHolder.itemLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(contactBean);
                    }
                }
            });
            // Group rows pass their list of face images. A person row gets a one-item list holding
            // the avatar URL, or the bundled default head drawable when the URL is empty.
            if (contactBean.isGroup()) {
                contactHolder.avatar.setIconUrls(contactBean.getFaces());
            } else {
                List<Object> faces = new ArrayList<>();
                if (TextUtils.isEmpty(contactBean.getAvatarurl())) {
                    faces.add(R.drawable.default_head);
                } else {
                    faces.add(contactBean.getAvatarurl());
                }
                contactHolder.avatar.setIconUrls(faces);
            }
            // The position line in the shared search layout is always hidden here.
            contactHolder.tvPersonPosition.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return mData != null ? mData.size() : 0;
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLeft;
        ConversationIconView avatar;
        TextView tvTitle;
        TextView tvPersonPosition;
        View viewLine;

        public ContactHolder(View itemView) {
            super(itemView);
            itemLeft = itemView.findViewById(R.id.item_left);
            avatar = itemView.findViewById(R.id.avatar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPersonPosition = itemView.findViewById(R.id.tv_person_position);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

    /**
     * Redeclares tvTitle and viewLine over ContactHolder's fields and looks them up in the header
     * layout. onBindViewHolder reaches them through the HeaderHolder cast.
     */
    private class HeaderHolder extends ContactHolder {
        TextView tvTitle;
        View viewLine;

        public HeaderHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

    private class MoreHolder extends RecyclerView.ViewHolder {
        LinearLayout llMore;
        TextView tvTitle;
        View viewLine;

        public MoreHolder(View itemView) {
            super(itemView);
            llMore = itemView.findViewById(R.id.ll_more);
            tvTitle = itemView.findViewById(R.id.tv_title);
            viewLine = itemView.findViewById(R.id.view_line);
        }
    }

    /**
     * A single listener serves every row. Setting a new one replaces the old one for all rows,
     * including those already bound.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ContactItemBean contact);

        void onMoreClick(int type);
    }
}
