/*
 * Decodes the first video track of a file and sends its frames to TRTC as custom-captured I420
 * video. start creates one Capture. The Capture opens the extractor and decoder on its own handler
 * thread, then reposts its run loop every frame interval. Each pass feeds one sample, drains at
 * most one output buffer into a queue, and sends at most one queued frame. stop cancels pending
 * passes, then releases the codec and extractor and quits the thread in one last task. With loop
 * set, end of stream flushes the decoder and seeks back to the start instead of stopping.
 */
package com.zenrino.www.customcapture;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.blankj.utilcode.util.LogUtils;
import com.zenrino.www.customcapture.extractor.ExtractorAdvancer;
import com.zenrino.www.customcapture.pipeline.Provider;
import com.zenrino.www.customcapture.structs.Frame;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * 自定义视频采集：解码视频文件，按帧率把 I420 画面作为本地视频发给 TRTC
 */
public class TestSendCustomData {
    private static final String TAG = "TestSendCustomData";
    private static final int DEFAULT_FPS = 15;

    private final TRTCCloud mTRTCCloud;
    private final String mVideoFilePath;
    //播完后从头再播
    private final boolean mLoop;
    private Capture mCapture;

    public TestSendCustomData(Context context, String videoFilePath, boolean loop) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        mVideoFilePath = videoFilePath;
        mLoop = loop;
    }

    /**
     * Synchronized with stop so only one Capture exists at a time; start does nothing while a
     * capture is running.
     */
    public synchronized void start() {
        if (mCapture == null) {
            mCapture = new Capture();
            mCapture.start();
        }
    }

    public synchronized void stop() {
        if (mCapture != null) {
            // A later start builds a fresh Capture with a new thread, because this one's thread
            // quits.
            mCapture.stop();
            mCapture = null;
        }
    }

    /**
     * 一次采集：在自己的线程里 读样本 -> 解码 -> 帧队列 -> 发送
     */
    private class Capture implements Runnable {
        private final HandlerThread mThread = new HandlerThread("custom-capture");
        private final Provider<Frame> mFrameProvider = new FrameQueue();
        /**
         * Reused for every sample read; only the capture thread touches it.
         */
        private final MediaCodec.BufferInfo mSampleInfo = new MediaCodec.BufferInfo();
        private Handler mHandler;
        private MediaExtractor mExtractor;
        private ExtractorAdvancer mAdvancer;
        private MediaCodec mDecoder;
        private int mWidth;
        private int mHeight;
        private int mFrameInterval;
        private boolean mInputDone;
        private boolean mOutputDone;

        void start() {
            mThread.start();
            // The thread must already be started for getLooper to return its looper; from here on,
            // all codec work runs on that thread.
            mHandler = new Handler(mThread.getLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    open();
                }
            });
        }

        void stop() {
            // Pending passes are dropped first, so release is the last task run and no later pass
            // touches a released decoder.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    release();
                    // Quitting the looper ends this Capture for good; it cannot be started again.
                    mThread.quit();
                }
            });
        }

        private void open() {
            try {
                mExtractor = new MediaExtractor();
                mExtractor.setDataSource(mVideoFilePath);
                MediaFormat format = null;
                // The loop stops at the first track whose MIME type begins with "video/" and
                // selects only that track.
                for (int i = 0; i < mExtractor.getTrackCount() && format == null; i++) {
                    String mime = mExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/")) {
                        format = mExtractor.getTrackFormat(i);
                        mExtractor.selectTrack(i);
                    }
                }
                if (format == null) {
                    LogUtils.eTag(TAG, "no video track in " + mVideoFilePath);
                    // With no video track, mDecoder stays null and run is never posted; stop then
                    // only releases the extractor.
                    return;
                }
                mAdvancer = new VideoExtractorAdvancer();
                mAdvancer.updateExtractor(mExtractor);
                mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                int fps = format.containsKey(MediaFormat.KEY_FRAME_RATE) ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FPS;
                // Example: 30 fps gives 33 ms between passes, and a missing rate uses 15 fps,
                // which gives 66 ms; a rate of 0 or less becomes 1, which gives 1000 ms.
                mFrameInterval = 1000 / Math.max(fps, 1);
                mDecoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                // Flexible YUV420 output is requested so that getOutputImage can return an Image
                // for toI420 to repack.
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                mDecoder.configure(format, null, null, 0);
                mDecoder.start();
                // Posts the first pass of the decode loop; each pass then reposts itself.
                mHandler.post(this);
            } catch (IOException e) {
                LogUtils.eTag(TAG, "open " + mVideoFilePath + " failed: " + e);
            }
        }

        /**
         * 每帧一次：送一个样本给解码器，取出解码好的帧，发送一帧
         */
        @Override
        public void run() {
            // Null when open failed or release has already run.
            if (mDecoder == null) {
                return;
            }
            if (!mInputDone) {
                // A timeout of 0 never blocks the thread; if no input buffer is free, this pass
                // simply feeds nothing.
                int index = mDecoder.dequeueInputBuffer(0);
                if (index >= 0) {
                    mAdvancer.readSampleData(mSampleInfo, mDecoder.getInputBuffer(index), 0);
                    // A negative size means the extractor has no sample left, and it is turned
                    // into the decoder's end-of-stream marker.
                    if (mSampleInfo.size < 0) {
                        mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mInputDone = true;
                    } else {
                        mDecoder.queueInputBuffer(index, 0, mSampleInfo.size, mSampleInfo.presentationTimeUs, 0);
                        // The extractor advances only after a real sample has been queued, so each
                        // sample is fed exactly once.
                        mAdvancer.advance();
                    }
                }
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int index = mDecoder.dequeueOutputBuffer(info, 0);
            // The width and height used by send are refreshed from the decoder's output format.
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = mDecoder.getOutputFormat();
                mWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            } else if (index >= 0) {
                if (info.size > 0) {
                    // Buffers with no data, such as an empty end-of-stream buffer, are not queued.
                    mFrameProvider.enqueueOutputBuffer(readFrame(index, info));
                }
                // The buffer is released only after readFrame has copied its data out.
                mDecoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (mLoop) {
                        // flush discards the buffers in flight, and seeking to 0 returns to the
                        // key frame at or before the start, so playback begins again.
                        mDecoder.flush();
                        mAdvancer.seekTo(0, false);
                        mInputDone = false;
                    } else {
                        mOutputDone = true;
                    }
                }
            }
            Frame frame = mFrameProvider.dequeueOutputBuffer();
            if (frame != null) {
                send(frame);
            } else if (mOutputDone) {
                return;
            }
            mHandler.postDelayed(this, mFrameInterval);
        }

        private Frame readFrame(int index, MediaCodec.BufferInfo info) {
            byte[] data;
            Image image = mDecoder.getOutputImage(index);
            if (image != null) {
                // The plane data is copied into a new array, then the Image is closed so the codec
                // can reuse it.
                data = toI420(image);
                image.close();
            } else {
                //输出缓冲区本身就是 I420
                ByteBuffer output = mDecoder.getOutputBuffer(index);
                // info.size bytes are copied from info.offset into a fresh array.
                output.position(info.offset);
                data = new byte[info.size];
                output.get(data);
            }
            Frame frame = new Frame();
            // The frame wraps its own array, so send can hand buffer.array() straight to TRTC.
            frame.buffer = ByteBuffer.wrap(data);
            return frame;
        }

        private void send(Frame frame) {
            TRTCCloudDef.TRTCVideoFrame videoFrame = new TRTCCloudDef.TRTCVideoFrame();
            videoFrame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420;
            videoFrame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY;
            videoFrame.data = frame.buffer.array();
            // Width and height come from the latest output format, not from the frame itself.
            videoFrame.width = mWidth;
            videoFrame.height = mHeight;
            //时间戳为 0 时由 SDK 打上
            videoFrame.timestamp = 0;
            mTRTCCloud.sendCustomVideoData(videoFrame);
        }

        /**
         * Runs on the capture thread as the final task posted by stop; null checks cover a failed
         * open.
         */
        private void release() {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
            if (mExtractor != null) {
                mExtractor.release();
                mExtractor = null;
            }
        }
    }

    /**
     * YUV_420_888 的图像按平面复制成 I420
     */
    private static byte[] toI420(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Example: 640x480 gives 307200 Y bytes plus 76800 each for U and V, 460800 in total.
        byte[] data = new byte[width * height * 3 / 2];
        int pos = 0;
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            int planeWidth = p == 0 ? width : width / 2;
            int planeHeight = p == 0 ? height : height / 2;
            for (int y = 0; y < planeHeight; y++) {
                for (int x = 0; x < planeWidth; x++) {
                    // Each byte is read by absolute index using the row and pixel stride, so
                    // padded rows and interleaved chroma are repacked into contiguous Y, U and V
                    // planes.
                    data[pos++] = buffer.get(y * rowStride + x * pixelStride);
                }
            }
        }
        return data;
    }

    /**
     * 视频轨道的样本读取
     */
    private static class VideoExtractorAdvancer extends ExtractorAdvancer {
        @Override
        public boolean advance() {
            return mMediaExtractor.advance();
        }

        /**
         * @param end true 找之后的关键帧，false 找之前的关键帧
         */
        @Override
        public void seekTo(long timeUs, boolean end) {
            // Looping calls this with end false, so seeking to 0 lands on the sync sample at or
            // before 0.
            mMediaExtractor.seekTo(timeUs, end ? MediaExtractor.SEEK_TO_NEXT_SYNC : MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        @Override
        public long getSampleTime() {
            return mMediaExtractor.getSampleTime();
        }

        @Override
        public void readSampleData(MediaCodec.BufferInfo info, ByteBuffer byteBuffer, int byteOffset) {
            info.offset = byteOffset;
            // MediaExtractor returns -1 here when no sample remains; run treats that as end of
            // stream.
            info.size = mMediaExtractor.readSampleData(byteBuffer, byteOffset);
            info.presentationTimeUs = getSampleTime();
            info.flags = mMediaExtractor.getSampleFlags();
        }
    }

    /**
     * 解码与发送之间的帧队列（同一线程）
     */
    private static class FrameQueue implements Provider<Frame> {
        /**
         * Not synchronized; only the capture thread enqueues and dequeues.
         */
        private final ArrayDeque<Frame> mFrames = new ArrayDeque<>();

        @Override
        public void enqueueOutputBuffer(Frame data) {
            mFrames.add(data);
        }

        @Override
        public Frame dequeueOutputBuffer() {
            // poll returns null when the queue is empty, which run reads as nothing to send.
            return mFrames.poll();
        }
    }
}
