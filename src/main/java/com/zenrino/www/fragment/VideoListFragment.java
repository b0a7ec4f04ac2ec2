/*
 * Shows a vertical list of meeting-record video URL entries that the host passes in through
 * setVideoUrls; the fragment makes no requests of its own. The URL list is shared with the
 * adapter, so updates change its contents in place rather than replacing it. When detached, the
 * fragment releases the player held by VideoShortCutManager.
 */
package com.zenrino.www.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrino.www.R;
import com.zenrino.www.adapter.VideoListAdapter;
import com.zenrino.www.bean.MeetingRecordListBean;
import com.zenrino.www.customcapture.VideoShortCutManager;

import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends BaseAppFragment {
    private RecyclerView mRcvList;
    private VideoListAdapter videoListAdapter;

    /**
     * This same instance is handed to the adapter, so it must be refilled in place rather than
     * reassigned once initView has run.
     */
    private List<MeetingRecordListBean.DataBean.VideoUrlBean> mVideoUrls;

    public static VideoListFragment newInstance() {
        Bundle args = new Bundle();
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getCreateView() {
        return R.layout.fragment_common_recyclerview;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {
        mRcvList = rootView.findViewById(R.id.rcv_list);
        // Urls set before the view exists are kept.
        if (null == mVideoUrls) {
            mVideoUrls = new ArrayList<>();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRcvList.setLayoutManager(layoutManager);
        videoListAdapter = new VideoListAdapter(mContext, mVideoUrls);
        mRcvList.setAdapter(videoListAdapter);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void getData() {

    }

    /**
     * A null argument is ignored and keeps the current list. Clearing and refilling the existing
     * list keeps the adapter's reference valid. Before initView the adapter is null, so the data
     * is only stored here and shown once the view is built.
     */
    public void setVideoUrls(List<MeetingRecordListBean.DataBean.VideoUrlBean> videoUrls) {
        if (videoUrls == null) {
            return;
        }
        if (null==mVideoUrls) {
            mVideoUrls = new ArrayList<>();
        }
        mVideoUrls.clear();
        mVideoUrls.addAll(videoUrls);
        if (null!=videoListAdapter) {
            videoListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The player is released on detach, after the superclass call, so playback started from
        // this list does not keep running after the fragment leaves its host.
        VideoShortCutManager.getInstance().doReleasePlayer();
    }
}
