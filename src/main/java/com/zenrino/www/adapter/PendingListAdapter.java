/*
 * Shows pending items with a title, a creation time, a summary and a sender icon, and reports row
 * taps to the OnRvItemClickListener given at construction. The icon URL is built from the item's
 * sender logo id or, when the item has none, points to a fixed image under the H5 base URL.
 */
package com.zenrino.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.R;
import com.zenrino.www.bean.PendingListBean;
import com.zenrino.www.constant.ApiConstant;
import com.zenrino.www.helper.OnRvItemClickListener;
import com.tencent.qcloud.tim.uikit.component.UnreadCountTextView;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;

import java.util.ArrayList;
import java.util.List;

public class PendingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<PendingListBean.DataBeanX.AaDataBean> mList;
    private OnRvItemClickListener<PendingListBean.DataBeanX.AaDataBean> onItemClickListener;

    /**
     * The list is kept by reference and must not be null, because getItemCount reads it. The
     * listener may be null, and taps then do nothing.
     */
    public PendingListAdapter(Context context, List<PendingListBean.DataBeanX.AaDataBean> list, OnRvItemClickListener<PendingListBean.DataBeanX.AaDataBean> onItemClickListener) {
        mContext = context;
        mList = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pending_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            PendingListBean.DataBeanX.AaDataBean aaDataBean = mList.get(position);
            if (aaDataBean != null) {
                ViewHolder mHolder = (ViewHolder) holder;
                // The getTitile, getGmtCreate and getSummary values are shown as given, with no
                // formatting.
                mHolder.tvTitle.setText(aaDataBean.getTitile());
                mHolder.tvTime.setText(aaDataBean.getGmtCreate());
                mHolder.tvDesc.setText(aaDataBean.getSummary());
                // The unread badge from the shared layout is hidden on every bound pending row.
                mHolder.tvUnread.setVisibility(View.GONE);

                List<Object> urls = new ArrayList<>();

                // An empty logo id gives BASEURL_H5 followed by "/assets/img/Icon_p1.png".
                // Otherwise the id is appended to URL_IM_MEETING_RECORD, so id "42" gives that
                // prefix followed by "42".
                if (TextUtils.isEmpty(aaDataBean.getSenderLogoId())) {
                    urls.add(ApiConstant.BASEURL_H5 + "/assets/img/Icon_p1.png");
                } else {
                    urls.add(ApiConstant.URL_IM_MEETING_RECORD + aaDataBean.getSenderLogoId());
                }

                mHolder.ivAvatar.setIconUrls(urls);
                // The whole row is the tap target and reports the bean together with the position
                // it was bound at.
                mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(aaDataBean, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row views by id once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ConversationIconView ivAvatar;
        TextView tvTitle;
        TextView tvTime;
        TextView tvDesc;
        UnreadCountTextView tvUnread;
        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvUnread = itemView.findViewById(R.id.tv_unread);
        }
    }
}
