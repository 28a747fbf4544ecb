/*
 * A plain mutable record that AudioCacheMap keeps for each key, with its status broadcast by name.
 */
package com.brirenex.lguambontrbruoffln;

/**
 * One entry of an {@link AudioCacheMap}: where the cached file of a key lives, whether it is
 * downloaded, its status and its size.
 */
public class CacheItem {

    /** The names go out as the STATUS extra of the cache's STATUS_CHANGE broadcast. */
    public enum Status {
        /** Known, nothing done yet. */
        NEW,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        /** No transfer running; the downloaded flag tells whether a file is there. */
        READY,
        CANCELLED,
        ERROR
    }

    /**
     * Starts as an empty string, not null, so it can be read before any path is set.
     */
    String path = "";
    boolean downloaded;
    Status status = Status.NEW;
    int size;

    /**
     * Each call returns a new instance in status NEW, not downloaded, with size 0.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
