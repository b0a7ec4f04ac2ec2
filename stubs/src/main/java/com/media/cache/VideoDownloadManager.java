// Stand-in for the com.media.cache video cache (not served): keeps its config; the players never use a cache here. See README.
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

    public static class Build {
        private File cacheRoot;
        private boolean urlRedirect;
        private int readTimeOut;
        private int connTimeOut;
        private int socketTimeOut;
        private int concurrentCount;
        private boolean ignoreAllCertErrors;

        public Build(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Build setCacheRoot(File root) {
            cacheRoot = root;
            return this;
        }

        public Build setUrlRedirect(boolean redirect) {
            urlRedirect = redirect;
            return this;
        }

        public Build setTimeOut(int readTimeOut, int connTimeOut, int socketTimeOut) {
            this.readTimeOut = readTimeOut;
            this.connTimeOut = connTimeOut;
            this.socketTimeOut = socketTimeOut;
            return this;
        }

        public Build setConcurrentCount(int count) {
            concurrentCount = count;
            return this;
        }

        public Build setIgnoreAllCertErrors(boolean ignore) {
            ignoreAllCertErrors = ignore;
            return this;
        }

        public LocalProxyConfig buildConfig() {
            return new LocalProxyConfig(cacheRoot, urlRedirect, readTimeOut, connTimeOut, socketTimeOut,
                    concurrentCount, ignoreAllCertErrors);
        }
    }
}
