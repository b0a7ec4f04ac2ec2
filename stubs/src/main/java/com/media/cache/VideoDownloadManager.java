// Stand-in for the com.media.cache video cache (not served): takes its config; the players never use a cache here. See README.
package com.media.cache;

import android.content.Context;

import java.io.File;

public class VideoDownloadManager {

    private static final VideoDownloadManager INSTANCE = new VideoDownloadManager();

    private LocalProxyConfig mConfig;

    public static VideoDownloadManager getInstance() {
        return INSTANCE;
    }

    public void initConfig(LocalProxyConfig config) {
        mConfig = config;
    }

    public LocalProxyConfig getConfig() {
        return mConfig;
    }

    // 设置项都无处可用：这里没有缓存
    public static class Build {

        public Build(Context context) {
        }

        public Build setCacheRoot(File root) {
            return this;
        }

        public Build setUrlRedirect(boolean redirect) {
            return this;
        }

        public Build setTimeOut(int readTimeOut, int connTimeOut, int socketTimeOut) {
            return this;
        }

        public Build setConcurrentCount(int count) {
            return this;
        }

        public Build setIgnoreAllCertErrors(boolean ignore) {
            return this;
        }

        /**
         * The setters above ignore their arguments, so this config holds no settings; the
         * library's builder keeps them in the config it builds.
         */
        public LocalProxyConfig buildConfig() {
            return new LocalProxyConfig();
        }
    }
}
