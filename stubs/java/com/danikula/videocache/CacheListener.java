/*
 * Small replacement for AndroidVideoCache (not the real library): told when a video is fully cached.
 */
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
