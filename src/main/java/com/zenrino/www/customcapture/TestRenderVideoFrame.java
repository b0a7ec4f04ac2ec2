/*
 * Draws one user's video stream onto a TextureView by converting each I420 frame to ARGB in
 * software. start and stop swap the target view, which the render callback reads once per frame.
 * Frames with another stream type or another non-empty user id are dropped. The bitmap and pixel
 * buffer are reused until the frame size changes. Each picture is letterboxed on black so it keeps
 * its aspect ratio.
 */
package com.zenrino.www.customcapture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.TextureView;

import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

/**
 * 自定义渲染：把一个用户一路流的 I420 画面等比画到 TextureView 上
 */
public class TestRenderVideoFrame implements TRTCCloudListener.TRTCVideoRenderListener {
    private final String mUserId;
    private final int mStreamType;
    /**
     * Volatile because start and stop may run on a different thread from the SDK's render
     * callback.
     */
    private volatile TextureView mTextureView;
    private Bitmap mBitmap;
    private int[] mPixels;

    public TestRenderVideoFrame(String userId, int streamType) {
        mUserId = userId;
        mStreamType = streamType;
    }

    public void start(TextureView textureView) {
        mTextureView = textureView;
    }

    public void stop() {
        mTextureView = null;
    }

    @Override
    public void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
        // Read once into a local, so a concurrent stop cannot null the view between the checks and
        // the drawing.
        TextureView textureView = mTextureView;
        if (textureView == null || !textureView.isAvailable() || streamType != mStreamType
                || (!TextUtils.isEmpty(userId) && !userId.equals(mUserId))) {
            return;
        }
        //注册时要的是 I420 字节数组
        int width = frame.width;
        int height = frame.height;
        synchronized (this) {
            // Buffers are reallocated only when the size changes; frames of the same size reuse
            // both.
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mPixels = new int[width * height];
            }
            i420ToArgb(frame.data, width, height, mPixels);
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
            Canvas canvas = textureView.lockCanvas();
            if (canvas == null) {
                // lockCanvas returns null when the surface cannot be drawn on, and the frame is
                // then skipped.
                return;
            }
            canvas.drawColor(Color.BLACK);
            // Example: a 640x480 frame on a 1080x1080 canvas gives scale min(1.6875, 2.25) =
            // 1.6875, so it is drawn 1080x810 with left 0 and top 135.
            float scale = Math.min(canvas.getWidth() / (float) width, canvas.getHeight() / (float) height);
            float left = (canvas.getWidth() - width * scale) / 2;
            float top = (canvas.getHeight() - height * scale) / 2;
            canvas.drawBitmap(mBitmap, null, new RectF(left, top, left + width * scale, top + height * scale), null);
            textureView.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * BT.601 I420 转 ARGB
     */
    private static void i420ToArgb(byte[] data, int width, int height, int[] out) {
        int frameSize = width * height;
        int chromaWidth = width / 2;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Each chroma sample covers a 2x2 block of pixels, so row j/2 and column i/2 index
                // the quarter-size U plane and then the V plane that follow the Y plane.
                int c = (j / 2) * chromaWidth + i / 2;
                // Fixed-point math with 10 fractional bits: luma is offset by 16, clamped at 0,
                // and scaled by 1192/1024; the >> 10 below removes the scale again.
                int y = Math.max((data[j * width + i] & 0xff) - 16, 0) * 1192;
                int u = (data[frameSize + c] & 0xff) - 128;
                int v = (data[frameSize + frameSize / 4 + c] & 0xff) - 128;
                int r = clamp((y + 1634 * v) >> 10);
                int g = clamp((y - 833 * v - 400 * u) >> 10);
                int b = clamp((y + 2066 * u) >> 10);
                // Alpha is always opaque; red, green and blue are clamped to 0..255 before they
                // are packed.
                out[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
