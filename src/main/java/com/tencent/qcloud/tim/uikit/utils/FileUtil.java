/*
 * Small file helpers: creating the cache directory named in the kit's general config, reading a
 * file's size and deleting a path.
 */
package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.io.File;

public class FileUtil {

    /**
     * 创建组件的文件缓存目录（GeneralConfig 的 appCacheDir）
     */
    public static void initPath() {
        new File(TUIKit.getConfigs().getGeneralConfig().getAppCacheDir()).mkdirs();
    }

    /**
     * 文件大小，单位 byte；文件不存在时为 0
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * Returns false when nothing was removed, for example a missing file or a non-empty directory.
     */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
