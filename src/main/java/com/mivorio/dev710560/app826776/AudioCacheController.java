/*
 * Every method is keyed by a URI string, which the setters and the Listener call from. Listener
 * receives each status change together with that URI.
 */
package com.mivorio.dev710560.app826776;

/**
 * What a bound client of AudioCacheService reads and sets on the current cache.
 */
public interface AudioCacheController {

    interface Listener {
        void onStatusChanged(String from, CacheItem.Status status);
    }

    boolean contains(String uri);

    String getFilePath(String uri);

    CacheItem getItem(String uri);

    void setStatus(String from, CacheItem.Status status);

    void setSaved(String from, boolean saved);

    boolean hasEntry(String uri);

    void setProgress(String from, int percent);
}
