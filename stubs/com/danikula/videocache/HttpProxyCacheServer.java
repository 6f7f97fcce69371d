// Stand-in for the video cache library's proxy server (library not served here).
// No caching: getProxyUrl passes the url through.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        // Returns the url unchanged, unlike the library, which hands back a local proxy url that
        // caches the stream as it plays.
        return url;
    }
}
