/*
 * Plain mutable holder pairing a codec buffer index and its data with that buffer's offset, size,
 * flags and presentation time.
 */
package com.zenrino.www.customcapture.structs;

import java.nio.ByteBuffer;

/**
 * 帧
 */
public class Frame {

    //缓冲区ID
    public int bufferIndex;

    //  这个是装载数据的缓冲区
    public ByteBuffer buffer;

    //MediaCodec.BufferInfo的参数
    public int offset, size;

    public int flags;
    public long presentationTimeUs;
}
