/*
 * Declares the callback that AudioCacheMap calls after every status write, once its lock is
 * released.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * The audio cache, as {@link AudioCacheService} offers it.
 */
public interface AudioCacheApi {

    /** Told of every status change of a cache entry. */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
