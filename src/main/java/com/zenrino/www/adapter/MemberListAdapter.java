/*
 * Shows members in the same row layout the pending list uses. The title is the name with a masked
 * account, the time slot holds the member's unit names, and the description slot holds their post
 * names. Each bind rebuilds both joined strings from the member's unit list and picks a head
 * image, falling back to a bundled drawable when there is no URL.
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
import com.zenrino.www.bean.MemberBean;
import com.zenrino.www.utils.ToolUtil;
import com.tencent.qcloud.tim.uikit.component.UnreadCountTextView;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationIconView;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MemberBean> mList;

    /**
     * Keeps the caller's list by reference; it must not be null, because getItemCount reads its
     * size directly.
     */
    public MemberListAdapter(Context context, List<MemberBean> list) {
        mContext = context;
        mList = list;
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
            MemberBean bean = mList.get(position);
            if (bean != null) {
                ViewHolder mHolder = (ViewHolder) holder;
                // The title is the nickname followed, in brackets, by the account passed through
                // ToolUtil.hideMobile.
                mHolder.tvTitle.setText(bean.getNickName() + "(" + ToolUtil.hideMobile(bean.getAccount()) + ")");
                List<MemberBean.UnitVoListBean> unitVoList = bean.getUnitVoList();
                StringBuilder nameSb = new StringBuilder();
                StringBuilder descSb = new StringBuilder();
                if (unitVoList != null) {
                    // Unit names and post names are joined with "、".
                    for (int i = 0; i < unitVoList.size(); i++) {
                        // Names and posts are checked separately, so units A (post X), B (no post)
                        // and C (post Z) give "A、B、C" and "X、Z".
                        MemberBean.UnitVoListBean item = unitVoList.get(i);
                        if (!TextUtils.isEmpty(item.getName())) {
                            // A separator goes in only before the second and later entries, so
                            // neither string starts or ends with one.
                            if (nameSb.length() > 0) {
                                nameSb.append("、");
                            }
                            nameSb.append(item.getName());
                        }
                        if (!TextUtils.isEmpty(item.getMainPostName())) {
                            if (descSb.length() > 0) {
                                descSb.append("、");
                            }
                            descSb.append(item.getMainPostName());
                        }
                    }
                }
                // Set even without units (then empty), so a recycled row drops the last member's.
                mHolder.tvTime.setText(nameSb.toString());
                mHolder.tvDesc.setText(descSb.toString());
                // The unread badge from the shared layout is hidden on every bound member row.
                mHolder.tvUnread.setVisibility(View.GONE);

                List<Object> urls = new ArrayList<>();

                // An empty or null head URL uses default_head. The Object list accepts either a
                // drawable id or a URL string.
                if (TextUtils.isEmpty(bean.getHeadUrl())) {
                    urls.add(R.drawable.default_head);
                } else {
                    urls.add(bean.getHeadUrl());
                }

                mHolder.ivAvatar.setIconUrls(urls);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the shared layout's views by id once per holder.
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
