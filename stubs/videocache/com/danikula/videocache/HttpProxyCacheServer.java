/*
 * Stand-in for the AndroidVideoCache library (not served by any registry here): no caching proxy is
 * run, so the proxy URL of a video is the video's own URL, which plays the same.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        // AndroidVideoCache returns a local proxy or cached-file URL instead.
        return url;
    }
}
