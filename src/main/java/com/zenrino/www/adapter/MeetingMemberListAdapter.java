/*
 * Lists meeting participants with an avatar, a display name and microphone and camera icons. The
 * owner pushes a list of RemoteUserConfig through setUserInfoList. Each bind builds a name from
 * the profile and tags it by comparing the identifier with the meeting creator from
 * RemoteUserConfigHelper and with the user logged in when the adapter was built. Taps on the voice
 * or video icon go to ClickItemListener, then every row is redrawn, so the icons show whatever
 * state the listener left in the config.
 */
package com.zenrino.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.R;
import com.zenrino.www.widget.remoteuser.RemoteUserConfig;
import com.zenrino.www.widget.remoteuser.RemoteUserConfigHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;

import java.util.Arrays;
import java.util.List;

public class MeetingMemberListAdapter extends RecyclerView.Adapter<MeetingMemberListAdapter.UserListViewHolder> {
    private LayoutInflater mInflater;
    private List<RemoteUserConfig> mUserInfoList;
    /**
     * Captured once in the constructor, so a later change of login is not seen by this adapter.
     */
    private final String loginUser;
    private ClickItemListener mClickItemListener;

    public MeetingMemberListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        loginUser = TIMManager.getInstance().getLoginUser();
    }

    @NonNull
    @Override
    public UserListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_meeting_member, parent, false);
        return new UserListViewHolder(view);
    }

    /**
     * Replaces the list reference and redraws all rows. Passing null empties the list, because
     * getItemCount then returns 0.
     */
    public void setUserInfoList(List<RemoteUserConfig> userInfoList) {
        mUserInfoList = userInfoList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull UserListViewHolder holder, int position) {
        // Guards against a bind that arrives before any list has been set.
        if (mUserInfoList == null) {
            return;
        }
        RemoteUserConfig userInfo = mUserInfoList.get(position);
        if (userInfo == null) {
            return;
        }
        // The icons mirror the config flags, e.g. video enabled with audio disabled shows
        // ic_video_on_grey and ic_voice_off_grey.
        holder.ivVideo.setImageResource(userInfo.isEnableVideo() ? R.drawable.ic_video_on_grey : R.drawable.ic_video_off_grey);
        holder.ivVoice.setImageResource(userInfo.isEnableAudio() ? R.drawable.ic_voice_on_grey : R.drawable.ic_voice_off_grey);

        // The face URL is wrapped in a one-entry list because the icon view takes a list of
        // images.
        holder.ivAvatar.setIconUrls(Arrays.asList(new Object[]{userInfo.getUserProfile().getFaceUrl()}));
        // The name falls back to the identifier when the nickname is empty.
        String nickName = userInfo.getUserProfile().getIdentifier();
        if (!TextUtils.isEmpty(userInfo.getUserProfile().getNickName())) {
            nickName = userInfo.getUserProfile().getNickName();
        }
        // Suffix choice: a creator who is also the logged-in user gets the combined
        // creator-and-self tag, any other creator gets the creator tag, a logged-in non-creator
        // gets the self tag, and everyone else gets no tag.
        if (userInfo.getUserProfile().getIdentifier().equals(RemoteUserConfigHelper.getInstance().getCreatorId())) {
            if (userInfo.getUserProfile().getIdentifier().equals(loginUser)) {
                nickName += "(主持人，我)";
            } else {
                nickName += "(主持人)";
            }
        } else {
            if (userInfo.getUserProfile().getIdentifier().equals(loginUser)) {
                nickName += "(我)";
            }
        }

        holder.tvUserName.setText(nickName);
        // The listener is expected to change the config, and the full refresh afterwards redraws
        // the icons from it. With no listener the tap does nothing and nothing is redrawn.
        holder.ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickItemListener != null) {
                    mClickItemListener.onClickVoiceItem(userInfo);
                    notifyDataSetChanged();
                }
            }
        });
        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickItemListener != null) {
                    mClickItemListener.onClickVideoItem(userInfo);
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserInfoList == null ? 0 : mUserInfoList.size();
    }

    /**
     * Caches the row's views by id once per holder.
     */
    public class UserListViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectableContactItem;
        UserIconView ivAvatar;
        TextView tvUserName;
        ImageView ivVoice;
        ImageView ivVideo;
        View viewLine;

        public UserListViewHolder(@NonNull View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            selectableContactItem = view.findViewById(R.id.selectable_contact_item);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvUserName = view.findViewById(R.id.tv_user_name);
            ivVoice = view.findViewById(R.id.iv_voice);
            ivVideo = view.findViewById(R.id.iv_video);
            viewLine = view.findViewById(R.id.view_line);
        }
    }

    /**
     * Receives the tapped participant's config when its voice or video icon is tapped.
     */
    public interface ClickItemListener {
        void onClickVoiceItem(RemoteUserConfig userInfo);

        void onClickVideoItem(RemoteUserConfig userInfo);
    }

    public void setClickItemListener(ClickItemListener clickItemListener) {
        mClickItemListener = clickItemListener;
    }
}
