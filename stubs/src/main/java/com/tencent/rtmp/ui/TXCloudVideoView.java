// Stand-in for the LiteAV SDK's TXCloudVideoView (the served aar cannot load on the JVM): the FrameLayout the
// SDK renders a video into. Custom renderers add their own TextureView through addVideoView. See README.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private TextureView mVideoView;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 放入自定义渲染用的 TextureView，替换之前的 */
    public void addVideoView(TextureView videoView) {
        if (mVideoView != null) {
            removeView(mVideoView);
        }
        mVideoView = videoView;
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
