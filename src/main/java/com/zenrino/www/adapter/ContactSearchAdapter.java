/*
 * Shows contact search results in a RecyclerView as a mix of section headers, "more" rows and
 * contact rows. Each item's bean picks its own row type through getItemViewType.
 * onCreateViewHolder turns that type into a holder kind, and onBindViewHolder fills a holder by
 * checking its class, so the two must agree. Taps go to one shared OnItemClickListener: a contact
 * row reports its bean, and a "more" row reports the item's view type so the listener can tell
 * which section was asked to expand.
 */
package com.zenrino.www.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.R;
import com.zenrino.www.constant.Constants;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContactSearchAdapter";

    protected LayoutInflater mInflater;
    /**
     * The caller's list, kept by reference; getItemCount treats null as empty.
     */
    protected List<ContactItemBean> mData;
    private String keyword;
    private OnItemClickListener listener;

    public ContactSearchAdapter(List<ContactItemBean> mData) {
        this.mData = mData;
        // The inflater is built once from the TUIKit application context, so it does not depend on
        // the hosting activity.
        mInflater = LayoutInflater.from(TUIKit.getAppContext());
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the bean, so whoever builds the list decides which items are
        // headers, group or private "more" rows, or contacts.
        return mData.get(position).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The group and private "more" types share one layout and holder, and only the type
        // reported on click tells them apart. Any type not matched here, including an ordinary
        // contact, gets the search-result row.
        if (viewType == Constants.ItemViewType.VIEW_TYPE_OF_HEADER) {
            View view = mInflater.inflate(R.layout.item_list_header, parent, false);
            holder = new HeaderHolder(view);
        } else if (viewType == Constants.ItemViewType.VIEW_TYPE_OF_GROUP) {
            View view = mInflater.inflate(R.layout.item_list_more, parent, false);
            holder = new MoreHolder(view);
        } else if (viewType == Constants.ItemViewType.VIEW_TYPE_OF_PRIVATE) {
            View view = mInflater.inflate(R.layout.item_list_more, parent, false);
            holder = new MoreHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_search_list, parent, false);
            holder = new ContactHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ContactItemBean contactBean = mData.get(position);
        // A header row shows the bean's nickname as its section title and gets no click handler.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.tvTitle.setText(contactBean.getNickname());
        } else if (holder instanceof MoreHolder) {
            MoreHolder moreHolder = (MoreHolder) holder;
            // The listener is read at click time, so a listener set after binding still receives
            // taps. The value passed is the bean's view type, e.g. the group type when the group
            // section's "more" row is tapped.
            moreHolder.llMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onMoreClick(contactBean.getItemViewType());
                    }
                }
            });
        } else if (holder instanceof ContactHolder) {
            ContactHolder contactHolder = (ContactHolder) holder;

            // The title tries the remark first, then the nickname, then the id.
            String title = contactBean.getId();
            if (!TextUtils.isEmpty(contactBean.getRemark())) {
                title = contactBean.getRemark();
            } else if (!TextUtils.isEmpty(contactBean.getNickname())) {
                title = contactBean.getNickname();
            }
            contactHolder.tvTitle.setText(title);
            // Only itemLeft, not the whole row, takes the tap and hands the bound bean to the
            // listener.
            contactHolder.itemLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(contactBean);
                    }
                }
            });

            // Groups pass their faces list straight to the icon view. A single person gets a
            // one-entry list holding either the default_head drawable id or the avatar URL string,
            // which is why the list is typed Object.
            if (contactBean.isGroup()) {
                contactHolder.avatar.setIconUrls(contactBean.getFaces());
            } else {
                List<Object> urls = new ArrayList<>();
                if (TextUtils.isEmpty(contactBean.getAvatarurl())) {
                    urls.add(R.drawable.default_head);
                } else {
                    urls.add(contactBean.getAvatarurl());
                }

                contactHolder.avatar.setIconUrls(urls);
            }

            // The position line is hidden on every bound contact row.
            contactHolder.tvPersonPosition.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Passing null clears the listener, and taps then do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Tap callback: onItemClick for a contact row, onMoreClick with that row's view type for a
     * "more" row.
     */
    public interface OnItemClickListener {
        void onItemClick(ContactItemBean contact);

        void onMoreClick(int type);
    }

    /**
     * Holds the views of a search-result row, looked up by id once per holder so binding does not
     * search the view tree again.
     */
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
     * Holder for the item_list_header layout; binding writes only tvTitle.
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

    /**
     * Holder for both kinds of "more" row; binding uses only llMore, as the tap target.
     */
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
}
