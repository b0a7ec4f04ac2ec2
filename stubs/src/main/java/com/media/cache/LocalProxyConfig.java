// Stand-in for the com.media.cache video cache (not served): keeps its config; the players never use a cache here. See README.
package com.media.cache;

import java.io.File;

public class LocalProxyConfig {

    final File cacheRoot;
    final boolean urlRedirect;
    final int readTimeOut;
    final int connTimeOut;
    final int socketTimeOut;
    final int concurrentCount;
    final boolean ignoreAllCertErrors;

    LocalProxyConfig(File cacheRoot, boolean urlRedirect, int readTimeOut, int connTimeOut, int socketTimeOut,
                     int concurrentCount, boolean ignoreAllCertErrors) {
        this.cacheRoot = cacheRoot;
        this.urlRedirect = urlRedirect;
        this.readTimeOut = readTimeOut;
        this.connTimeOut = connTimeOut;
        this.socketTimeOut = socketTimeOut;
        this.concurrentCount = concurrentCount;
        this.ignoreAllCertErrors = ignoreAllCertErrors;
    }
}
