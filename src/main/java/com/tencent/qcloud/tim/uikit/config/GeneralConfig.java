/*
 * Plain settings holder; showRead defaults to false and appCacheDir stays null until it is set.
 */
package com.tencent.qcloud.tim.uikit.config;

/**
 * 通用配置
 */
public class GeneralConfig {

    private boolean showRead;
    private String appCacheDir;

    /**
     * 是否显示已读回执
     */
    public void setShowRead(boolean showRead) {
        this.showRead = showRead;
    }

    public String getAppCacheDir() {
        return appCacheDir;
    }

    /**
     * 组件文件缓存的根目录
     */
    public void setAppCacheDir(String appCacheDir) {
        this.appCacheDir = appCacheDir;
    }
}
