/*
 * Contract for handing items of type T from producer to consumer.
 */
package com.zenrino.www.customcapture.pipeline;

public interface Provider <T> {
    void enqueueOutputBuffer(T data);

    T dequeueOutputBuffer();
}
