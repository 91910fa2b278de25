/*
 * IntentService that serializes a map, looked up in AudioCacheService by FILENAME, to the private
 * app file of the same name. It then sends a local broadcast whose action ends in SAVED or ERROR,
 * with FILENAME attached. onCreate promotes the service to the foreground with a download
 * notification before any intent is handled.
 */
package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the map registered under FILENAME to that file in the app's files and replies SAVED, or
 * ERROR when there is no such map or the write fails. It is started in the foreground.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    static void write(Context context, String filename, AudioCacheMap map) throws IOException {
        // MODE_PRIVATE replaces any existing file, so each save writes the whole map.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, MODE_PRIVATE))) {
            // Serializing the synchronized items map holds its lock, so setters on other threads
            // wait until the items are written; the transient listeners are left out.
            out.writeObject(map);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startInForeground(this);
    }

    /** A service started with startForegroundService must call startForeground soon after it starts. */
    static void startInForeground(Service service) {
        // The notification uses channel audio_cache and the system download icon, and its id comes
        // from the app resources.
        service.startForeground(R.id.audio_download_notification,
                new NotificationCompat.Builder(service, "audio_cache").setSmallIcon(android.R.drawable.stat_sys_download).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
        AudioCacheMap map = AudioCacheService.findMap(filename);
        String result = "ERROR";
        if (null != map) {
            try {
                write(this, filename, map);
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent reply = new Intent("com.mivorio.dev710560.app826776.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Only FILENAME is put on the reply, whereas the loader copies all of the request's
        // extras.
        reply.putExtra("com.mivorio.dev710560.app826776.extra.FILENAME", filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
