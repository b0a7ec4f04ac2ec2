// Stand-in for OkGo 3.x's cache modes (not served); this client has no cache. See README.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
