/*
 * Lays out one video tile per user and stream, with the first tile in the list filling the view
 * and the rest stacked in a scrollable column on the right. All layout comes from
 * mLayoutEntityList: relayout clears both containers, refills them in list order, refreshes each
 * tile's index and reports when the full-size user changes. alloc creates a tile on the first
 * request for a user and stream and reuses it afterwards, refreshing name, avatar and placeholder
 * each time, and recycleCloudVideoView removes it. Volume and quality updates map an empty user id
 * to the id set by setMySelfUserId, so that must be set for your own tile to update.
 */
package com.zenrino.www.widget.videolayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrino.www.R;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.bean.PersonsBean;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会议画面布局：每个用户的每路流一个画面；第一个（index 0）铺满，其余小画面排在右侧。
 * 点小画面让它铺满，点铺满的画面切换工具栏的显示
 */
public class TRTCVideoLayoutManager extends RelativeLayout {
    /**
     * Holds only the tile at index 0, stretched to the whole view.
     */
    private final FrameLayout mBigContainer;
    /**
     * Holds the tiles from index 1 on, inside a ScrollView so a long column can scroll.
     */
    private final LinearLayout mSmallContainer;
    /**
     * List order is layout order: index 0 fills the view, and a swap or removal here followed by
     * relayout is how tiles move.
     */
    private final List<TRTCLayoutEntity> mLayoutEntityList = new ArrayList<>();
    /**
     * Indexed directly by the reported quality value; values outside the array are ignored by
     * updateNetworkQuality.
     */
    private final String[] mQualityNames;
    private String mSelfUserId;
    /**
     * Last user reported through onFullVideoUser; starts null, so the first non-empty layout
     * always reports.
     */
    private String mFullVideoUserId;
    /**
     * Remembered so tiles created later get the same volume bar visibility as the existing ones.
     */
    private boolean mShowVolume;
    private onFullVideoModeListener mListener;

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mQualityNames = context.getResources().getStringArray(R.array.meeting_net_quality);
        mBigContainer = new FrameLayout(context);
        addView(mBigContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(context);
        mSmallContainer = new LinearLayout(context);
        mSmallContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mSmallContainer);
        // Column is as wide as its 90dp tiles, runs the full height less 70dp at the top and 80dp
        // at the bottom, and sits 8dp from the right edge; it is added after the big container, so
        // it draws on top of it.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.topMargin = dp(70);
        lp.bottomMargin = dp(80);
        lp.rightMargin = dp(8);
        addView(scrollView, lp);
    }

    public void setMySelfUserId(String userId) {
        mSelfUserId = userId;
    }

    public void setOnChangeFullVideoMode(onFullVideoModeListener listener) {
        mListener = listener;
    }

    /**
     * Null when no tile exists for that user and stream type.
     */
    public TXCloudVideoView findCloudVideoView(String userId, int streamType) {
        TRTCLayoutEntity entity = findEntity(userId, streamType);
        return entity == null ? null : entity.videoView;
    }

    /**
     * 用户主流画面的信息
     */
    public TRTCLayoutEntity findEntity(String userId) {
        return findEntity(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
    }

    /**
     * Creates or reuses the tile for this user and stream and returns the view to render into.
     */
    public TXCloudVideoView allocCloudVideoView(PersonsBean user, int streamType, boolean videoAvailable) {
        return alloc(user.getIdentifier(), user.getName(), user.getHeadUrl(), streamType, videoAvailable);
    }

    public TXCloudVideoView allocCloudVideoView(TIMUserProfile profile, int streamType, boolean videoAvailable) {
        return alloc(profile.getIdentifier(), profile.getNickName(), profile.getFaceUrl(), streamType, videoAvailable);
    }

    /**
     * 有视频显示画面，没有视频显示头像
     */
    public void updateVideoStatus(PersonsBean user, boolean videoAvailable) {
        // Only touches an existing main-stream tile; it never creates one.
        updateVideoStatus(user.getIdentifier(), user.getName(), user.getHeadUrl(), videoAvailable);
    }

    public void updateVideoStatus(TIMUserProfile profile, boolean videoAvailable) {
        updateVideoStatus(profile.getIdentifier(), profile.getNickName(), profile.getFaceUrl(), videoAvailable);
    }

    /**
     * 回收画面
     */
    public void recycleCloudVideoView(TIMUserProfile profile, int streamType) {
        // A user or stream without a tile is ignored.
        TRTCLayoutEntity entity = findEntity(profile.getIdentifier(), streamType);
        if (entity == null) {
            return;
        }
        ((ViewGroup) entity.layout.getParent()).removeView(entity.layout);
        mLayoutEntityList.remove(entity);
        // If the removed tile was full-size, the next one moves up: with [A, B, C], removing A
        // makes B fill the view and reports B.
        relayout();
    }

    public void updateUserAudioState(String userId, boolean available) {
        // Looks up the main stream with the id as given; unlike volume and quality, an empty id is
        // not mapped to your own.
        TRTCLayoutEntity entity = findEntity(userId);
        if (entity != null) {
            entity.micView.setImageResource(available ? R.drawable.ic_voice_meeting_small : R.drawable.ic_meeting_voice_disable_small);
        }
    }

    public void updateAudioVolume(String userId, int volume) {
        TRTCLayoutEntity entity = findEntity(mapUserId(userId));
        if (entity != null) {
            entity.volumeBar.setProgress(volume);
        }
    }

    public void updateNetworkQuality(String userId, int quality) {
        TRTCLayoutEntity entity = findEntity(mapUserId(userId));
        // The range check keeps an unknown quality value from indexing past the name array.
        if (entity != null && quality >= 0 && quality < mQualityNames.length) {
            entity.qualityView.setText(mQualityNames[quality]);
        }
    }

    public void showAllAudioVolumeProgressBar() {
        // Flag is set as well as the current bars, so tiles allocated later follow it.
        mShowVolume = true;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            entity.volumeBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideAllAudioVolumeProgressBar() {
        mShowVolume = false;
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            entity.volumeBar.setVisibility(View.GONE);
        }
    }

    //TRTC 用空的 userId 表示自己
    private String mapUserId(String userId) {
        return TextUtils.isEmpty(userId) ? mSelfUserId : userId;
    }

    /**
     * Linear search by user id and stream type; a null userId argument matches no tile.
     */
    private TRTCLayoutEntity findEntity(String userId, int streamType) {
        for (TRTCLayoutEntity entity : mLayoutEntityList) {
            if (entity.userId.equals(userId) && entity.streamType == streamType) {
                return entity;
            }
        }
        return null;
    }

    private TXCloudVideoView alloc(String userId, String name, String faceUrl, int streamType, boolean videoAvailable) {
        // Reusing an existing entry means a user and stream never get two tiles.
        TRTCLayoutEntity entity = findEntity(userId, streamType);
        if (entity == null) {
            entity = new TRTCLayoutEntity();
            entity.userId = userId;
            entity.streamType = streamType;
            // Inflated without a parent; relayout supplies the layout params when placing it.
            entity.layout = LayoutInflater.from(getContext()).inflate(R.layout.trtc_layout_tile, null, false);
            entity.videoView = entity.layout.findViewById(R.id.trtc_tile_video);
            entity.placeholder = entity.layout.findViewById(R.id.trtc_tile_placeholder);
            entity.avatarView = entity.layout.findViewById(R.id.trtc_tile_avatar);
            entity.nameView = entity.layout.findViewById(R.id.trtc_tile_name);
            entity.micView = entity.layout.findViewById(R.id.trtc_tile_mic);
            entity.qualityView = entity.layout.findViewById(R.id.trtc_tile_quality);
            entity.volumeBar = entity.layout.findViewById(R.id.trtc_tile_volume);
            entity.volumeBar.setVisibility(mShowVolume ? View.VISIBLE : View.GONE);
            // The entity variable is reassigned above, so the listener needs this final copy.
            final TRTCLayoutEntity clicked = entity;
            entity.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTileClick(clicked);
                }
            });
            // New tiles go to the end, so a new tile fills the view only when the list was empty.
            mLayoutEntityList.add(entity);
            relayout();
        }
        // Runs for new and reused tiles alike, so a repeated alloc refreshes the name, avatar and
        // video state.
        bindUser(entity, name, faceUrl);
        setVideoStatus(entity, videoAvailable);
        return entity.videoView;
    }

    private void updateVideoStatus(String userId, String name, String faceUrl, boolean videoAvailable) {
        TRTCLayoutEntity entity = findEntity(userId);
        if (entity != null) {
            bindUser(entity, name, faceUrl);
            setVideoStatus(entity, videoAvailable);
        }
    }

    private void bindUser(TRTCLayoutEntity entity, String name, String faceUrl) {
        // An empty name falls back to the user id, and an empty face URL to the default head
        // image.
        entity.nameView.setText(TextUtils.isEmpty(name) ? entity.userId : name);
        if (!TextUtils.isEmpty(faceUrl)) {
            GlideEngine.loadCornerImage(entity.avatarView, faceUrl);
        } else {
            entity.avatarView.setImageResource(R.drawable.default_head);
        }
    }

    private void setVideoStatus(TRTCLayoutEntity entity, boolean videoAvailable) {
        entity.videoAvailable = videoAvailable;
        // Placeholder covers the video area while there is no video.
        entity.placeholder.setVisibility(videoAvailable ? View.GONE : View.VISIBLE);
    }

    private void onTileClick(TRTCLayoutEntity entity) {
        // Relies on index having been set by the last relayout.
        if (entity.index == 0) {
            if (mListener != null) {
                mListener.onChangeFullVideoMode();
            }
        } else {
            // Swaps the clicked tile with the full one: with [A, B, C], clicking C gives [C, B,
            // A], so C fills the view and A takes C's place at the bottom of the column.
            Collections.swap(mLayoutEntityList, 0, entity.index);
            relayout();
        }
    }

    /**
     * 按列表顺序放置画面：第一个铺满，其余放进右侧；铺满的用户变了就通知
     */
    private void relayout() {
        // Both containers are rebuilt from scratch each time, so the view order can never drift
        // from the list order.
        mBigContainer.removeAllViews();
        mSmallContainer.removeAllViews();
        for (int i = 0; i < mLayoutEntityList.size(); i++) {
            TRTCLayoutEntity entity = mLayoutEntityList.get(i);
            entity.index = i;
            if (i == 0) {
                mBigContainer.addView(entity.layout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                // Small tiles are 90 by 120 dp with a 6dp gap below each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(90), dp(120));
                lp.bottomMargin = dp(6);
                mSmallContainer.addView(entity.layout, lp);
            }
        }
        String fullVideoUserId = mLayoutEntityList.isEmpty() ? null : mLayoutEntityList.get(0).userId;
        // Reports only a change; an empty list reports nothing and keeps the previous id.
        if (fullVideoUserId != null && !fullVideoUserId.equals(mFullVideoUserId)) {
            mFullVideoUserId = fullVideoUserId;
            if (mListener != null) {
                mListener.onFullVideoUser(fullVideoUserId);
            }
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 2.75, 90dp is 247.5 + 0.5, which truncates to
        // 248.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 一个画面（一个用户的一路流）
     */
    public static class TRTCLayoutEntity {
        //0 为铺满的画面
        public int index;
        /**
         * A user id and stream type together identify one tile; the views below are found in the
         * inflated tile layout.
         */
        public String userId;
        public int streamType;
        public boolean videoAvailable;
        /**
         * Root of the tile, the view placed in either container.
         */
        View layout;
        TXCloudVideoView videoView;
        View placeholder;
        ImageView avatarView;
        TextView nameView;
        ImageView micView;
        TextView qualityView;
        ProgressBar volumeBar;
    }

    /**
     * Set through setOnChangeFullVideoMode; while it is null, clicks on the full tile and
     * full-user changes go unreported.
     */
    public interface onFullVideoModeListener {
        /**
         * 点了铺满的画面：切换工具栏
         */
        void onChangeFullVideoMode();

        /**
         * 铺满的画面换了用户
         */
        void onFullVideoUser(String userId);
    }
}
