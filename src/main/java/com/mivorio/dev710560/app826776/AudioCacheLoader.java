/*
 * IntentService that deserializes an AudioCacheMap from a private app file on its worker thread,
 * hands it to AudioCacheService, and then reports the outcome in a local broadcast whose action
 * ends in the result word. The map is registered only when both the read and the cast succeed, but
 * every handled intent sends a reply.
 */
package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the file FILENAME from the app's files, registers the map with AudioCacheService under
 * that name and replies LOADED; FILE_NOT_FOUND or ERROR otherwise. The reply carries the
 * request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    static AudioCacheMap read(Context context, String filename) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
            return (AudioCacheMap) in.readObject();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.extra.FILENAME");
        // Stays ERROR for IO or class errors; FileNotFoundException is caught first because it is
        // a subclass of IOException.
        String result = "ERROR";
        try {
            AudioCacheService.registerMap(filename, read(this, filename));
            result = "LOADED";
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent reply = new Intent("com.mivorio.dev710560.app826776.AudioCacheLoader.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying all extras lets the receiver match the reply to its request, e.g. by FILENAME or
        // MERGE_AND_DELETE.
        reply.putExtras(intent.getExtras());
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }
}
