/*
 * Serializable map from URI strings to CacheItem records, with two transient listeners that must
 * be set again after loading. Reads return CacheItem.empty() for unknown URIs without adding them,
 * while setters first add an item through entry. mergeFrom copies another map's items over this
 * one and deletes files made redundant by a background task.
 */
package com.mivorio.dev710560.app826776;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * URI -> CacheItem. It is saved as a serialized object; the listeners are not part of it. The
 * items are a synchronized map because the saver writes them on its own thread.
 */
public class AudioCacheMap implements Serializable {

    public interface DeleteListener {
        void onDeleted(String from, String to, boolean success);
    }

    /**
     * A shared map with no delete listener; any setter called on it adds items to this one
     * instance.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    transient AudioCacheController.Listener statusListener;
    transient DeleteListener deleteListener;
    /**
     * Single-key reads rely on the synchronized wrapper, while entry and mergeFrom lock the map
     * itself because they take several steps or iterate.
     */
    private final Map<String, CacheItem> items = Collections.synchronizedMap(new HashMap<String, CacheItem>());

    public AudioCacheMap(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * The item for uri, added first when there is none.
     */
    private CacheItem entry(String uri) {
        // Get and put run under one lock, so two threads asking for a new URI end up with the same
        // item.
        synchronized (items) {
            CacheItem item = items.get(uri);
            if (null == item) {
                item = CacheItem.empty();
                items.put(uri, item);
            }
            return item;
        }
    }

    /**
     * True when uri is cached, that is its file is saved.
     */
    public boolean contains(String uri) {
        // An unknown URI is answered from CacheItem.empty() and is not added.
        return getItem(uri).saved;
    }

    public boolean hasEntry(String uri) {
        return items.containsKey(uri);
    }

    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The empty item is returned, not stored, so reading never adds a URI and hasEntry stays
        // false.
        return null == item ? CacheItem.empty() : item;
    }

    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    public CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    public void setFilePath(String uri, String path) {
        // Like every setter, this adds the URI first, so hasEntry becomes true even for a null
        // path.
        entry(uri).filePath = path;
    }

    public void setSaved(String uri, boolean saved) {
        entry(uri).saved = saved;
    }

    public void setProgress(String uri, int percent) {
        entry(uri).progress = percent;
    }

    public void setStatus(String uri, CacheItem.Status status) {
        entry(uri).status = status;
        // Read once into a local so that a listener cleared on another thread between the check
        // and the call is not used.
        AudioCacheController.Listener listener = statusListener;
        if (null != listener) {
            listener.onStatusChanged(uri, status);
        }
    }

    /**
     * The public folder the cached files go to.
     */
    public String getDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioCache").getPath();
    }

    /**
     * A file in getDirectory() named after the whole URI, so two URIs never share a file.
     */
    public String createFilePath(String uri) {
        return new File(getDirectory(), Uri.encode(uri)).getPath();
    }

    /**
     * Takes over every item of other. Where this map already has the URI saved in another file,
     * that file is a duplicate: it is deleted and deleteListener is told the result.
     */
    public void mergeFrom(AudioCacheMap other) {
        // Locks other while iterating its synchronized map, since iterating one needs its lock
        // held.
        synchronized (other.items) {
            for (Map.Entry<String, CacheItem> e : other.items.entrySet()) {
                final String uri = e.getKey();
                // Each item from other replaces this map's item for the same URI, and the replaced
                // one is kept in mine for comparison.
                CacheItem mine = items.put(uri, e.getValue());
                if (null != mine && mine.saved && !mine.filePath.equals(e.getValue().filePath)) {
                    final String path = mine.filePath;
                    // deleteListener is read when the task calls back, so a listener set after
                    // mergeFrom still hears of the deletion.
                    new FileDeleteTask(success -> {
                        if (null != deleteListener) {
                            deleteListener.onDeleted(uri, path, success);
                        }
                    }).execute(path);
                }
            }
        }
    }
}
