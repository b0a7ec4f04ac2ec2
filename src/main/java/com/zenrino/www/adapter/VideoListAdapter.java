/*
 * Lists recorded meeting videos. Each row shows a still frame and the creation time, and opens
 * VideoPlayActivity on tap. To get the still, binding hands the row's TextureView and the video
 * URL to the VideoShortCutManager singleton. When its callback delivers a bitmap, the texture is
 * hidden and the bitmap is drawn into the thumbnail with rounded corners. Detaching the adapter
 * from its RecyclerView releases that manager's player.
 */
package com.zenrino.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.R;
import com.zenrino.www.activity.VideoPlayActivity;
import com.zenrino.www.bean.MeetingRecordListBean;
import com.zenrino.www.customcapture.VideoShortCutManager;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MeetingRecordListBean.DataBean.VideoUrlBean> mList;

    /**
     * Keeps the caller's list by reference; it must not be null, because getItemCount reads it.
     */
    public VideoListAdapter(Context context, List<MeetingRecordListBean.DataBean.VideoUrlBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_video_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            MeetingRecordListBean.DataBean.VideoUrlBean videoUrlBean = mList.get(position);
            if (videoUrlBean != null) {

                ViewHolder mHolder = (ViewHolder) holder;
                // A recycled row drops the thumbnail and hidden texture of its last video.
                mHolder.textureViewVideo.setVisibility(View.VISIBLE);
                mHolder.ivVideoThumb.setImageDrawable(null);
                // The texture stays visible until the callback supplies a frame. It then becomes
                // INVISIBLE, which keeps its layout space, and the thumbnail shows the frame in
                // its place.
                VideoShortCutManager.getInstance().shortCutBitmap(mHolder.textureViewVideo, videoUrlBean.getVideoUrl(), new VideoShortCutManager.OnShortCutListener() {
                    @Override
                    public void onShortCut(Bitmap bitmap) {
                        mHolder.textureViewVideo.setVisibility(View.INVISIBLE);
                        GlideEngine.loadCornerImage(mHolder.ivVideoThumb, bitmap);
                    }
                });
                mHolder.tvTime.setText(videoUrlBean.getCreateTime());
                // Taps on a row whose video URL is empty are ignored.
                mHolder.llItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(videoUrlBean.getVideoUrl())) {
                            return;
                        }
                        play(videoUrlBean);
                    }
                });
            }
        }
    }

    /**
     * Starts the player with the item's data path as the camera_image_path extra and its video URL
     * as the camera_video_path extra.
     */
    private void play(MeetingRecordListBean.DataBean.VideoUrlBean videoUrlBean) {
        Intent intent = new Intent(mContext, VideoPlayActivity.class);
        intent.putExtra("camera_image_path", videoUrlBean.getDataPath());
        intent.putExtra("camera_video_path", videoUrlBean.getVideoUrl());
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row views by id. Binding uses the item layout, texture, thumbnail and time views.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llItemLayout;
        RelativeLayout rlVideoContainer;
        TextureView textureViewVideo;
        ImageView ivVideoThumb;
        ImageView ivVideoPause;
        TextView tvTime;
        public ViewHolder(View itemView) {
            super(itemView);
            llItemLayout = itemView.findViewById(R.id.ll_item_layout);
            rlVideoContainer = itemView.findViewById(R.id.rl_video_container);
            textureViewVideo = itemView.findViewById(R.id.textureView_video);
            ivVideoThumb = itemView.findViewById(R.id.iv_video_thumb);
            ivVideoPause = itemView.findViewById(R.id.iv_video_pause);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Releases the shared player used for frame capture once the RecyclerView lets go of this
        // adapter.
        VideoShortCutManager.getInstance().doReleasePlayer();
    }
}
