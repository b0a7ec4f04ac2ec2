/*
 * Abstract base for walking through media samples: subclasses advance, seek, report sample time
 * and read sample data into a buffer, using the extractor supplied through updateExtractor.
 */
package com.zenrino.www.customcapture.extractor;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import java.nio.ByteBuffer;

/**
 * 解析器基类
 */
public abstract class ExtractorAdvancer {

    protected MediaExtractor mMediaExtractor;

    public abstract boolean advance();

    public abstract void seekTo(long timeUs, boolean end);

    public abstract long getSampleTime();

    public abstract void readSampleData(MediaCodec.BufferInfo info, ByteBuffer byteBuffer, int byteOffset);

    public void updateExtractor(MediaExtractor extractor) {
        mMediaExtractor = extractor;
    }


}
