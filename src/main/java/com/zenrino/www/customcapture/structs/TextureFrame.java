package com.zenrino.www.customcapture.structs;

import android.opengl.EGLContext;

/**
 *  纹理帧
 */
public class TextureFrame {
    // 纹理ID
    public int textureId;

    public int width; // 宽度

    public int height; // 高度

    public long timestampMs; // 时间戳

    /**
     * textureId is only valid in this context or one sharing objects with it.
     */
    public EGLContext eglContext; // EGL上下文
}
