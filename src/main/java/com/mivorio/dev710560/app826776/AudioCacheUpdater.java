/*
 * Handles each request on the IntentService worker thread: finds or reads the named cache's map,
 * marks one key's file as downloaded and saved, writes the whole map back to that file, and
 * replies with a local broadcast.
 */
package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SET_DOWNLOADED: records KEY as downloaded to PATH in the cache AUDIO_CACHE_FILENAME, which is not
 * the current one: in its registered map when there is one, else in the map read from its file
 * (or a new one), and writes that file. Replies SAVED or ERROR with the request's extras. It is
 * started in the foreground.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startInForeground(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.KEY");
        // This stays ERROR unless the write below returns, so an IOException or
        // ClassNotFoundException from reading or writing the map yields an ERROR reply.
        String result = "ERROR";
        try {
            AudioCacheMap map = AudioCacheService.findMap(filename);
            if (null == map) {
                try {
                    map = AudioCacheLoader.read(this, filename);
                } catch (FileNotFoundException e) {
                    // A cache that has never been written starts empty, so the first download
                    // recorded for it creates its file.
                    map = new AudioCacheMap(null);
                }
            }
            map.setFilePath(key, intent.getStringExtra("com.mivorio.dev710560.app826776.extra.PATH"));
            map.setSaved(key, true);
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            AudioCacheSaver.write(this, filename, map);
            result = "SAVED";
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The action ends in SAVED or ERROR, so a listener can tell success apart by the action
        // alone.
        Intent reply = new Intent("com.mivorio.dev710560.app826776.AudioCacheUpdater.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Every request extra is copied, including KEY and AUDIO_CACHE_FILENAME, so the listener
        // can match the reply to its request.
        reply.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
