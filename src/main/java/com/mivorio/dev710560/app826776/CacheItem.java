/*
 * Keeps one cached URI's state in public mutable fields, which are serialized with the map that
 * holds them.
 */
package com.mivorio.dev710560.app826776;

import java.io.Serializable;

/**
 * One cached URI: where its file is, how far its download has got, and whether the file is saved.
 */
public class CacheItem implements Serializable {

    /**
     * AudioCacheUpdater sets DOWNLOADED when it records a finished file for a key.
     */
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    /**
     * Starts as a non-null string, so an item with no file still has a path string.
     */
    public String filePath = "";
    public Status status = Status.READY;
    public boolean saved;
    public int progress;

    /**
     * A new item with no file, READY and not saved.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
