// Stand-in for the com.media.cache video cache (not served): takes its config; the players never use a cache here. See README.
package com.media.cache;

/** The cache settings; there is no cache here for them to apply to. */
public class LocalProxyConfig {

    LocalProxyConfig() {
    }
}
