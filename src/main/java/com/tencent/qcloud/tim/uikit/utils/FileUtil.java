package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.qcloud.tim.uikit.TUIKit;

import java.io.File;

public class FileUtil {

    /**
     * 创建组件的文件缓存目录（GeneralConfig 的 appCacheDir）
     */
    public static void initPath() {
        File dir = new File(TUIKit.getConfigs().getGeneralConfig().getAppCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 文件大小，单位 byte；文件不存在时为 0
     */
    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
