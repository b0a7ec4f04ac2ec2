package com.zenrino.www.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * 视频缓存目录。Its parent, the app's cache directory, always exists; the directory itself
     * may not exist yet.
     */
    public static File getVideoCacheDir(Context context) {
        return new File(context.getCacheDir(), "video-cache");
    }
}
