package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio358441_PlaylistManager extends IntentService {
    /**
     * This field is static, so the playlist outlives each service instance. IntentService stops
     * once its queue is empty.
     */
    private static Playlist loadedPlaylist = null;   // The currently loaded playlist (if any)
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled = false;  // Was cancellation requested?
    private android.support.v4.content.LocalBroadcastManager broadcastManager;  // The LocalBroadcastManager


    // Returns an intent to load the playlist whose filename is specified
    static Intent createLoadIntent(Context context, String filename) {
        Intent serviceIntent = new Intent("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.action.LOAD", null, context,
                Audio358441_PlaylistManager.class);
        // Add extras to the intent - the filename and maximum age (0)
        serviceIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", filename);
        // A maximum age of 0 turns off the age check in loadPlaylist, so whatever the file holds
        // is accepted.
        serviceIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return serviceIntent;
    }


    // Return the prefix of the actions to which the playlist loader responds
    public static String getActionPrefix() {
        // Every action and broadcast name starts with this prefix. The extra keys use a different
        // one.
        return "com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.";
    }


    // Return the currently loaded playlist (if any)
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }


    // Is the playlist loader currently expanding a playlist?
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // The answer is the last status written, which can outlast the service instance that wrote
        // it.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    // Is the playlist loader currently loading or expanding a playlist?
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }


    // Is the playlist loader currently saving or expanding a playlist?
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }


    // Read and return the playlist loader's status ID from the shared preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Default to UNKNOWN
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // This file name must match the one in setStatus. The status is kept in shared
        // preferences, so these static queries can be answered without the service running.
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.mivorio.dev710560.app826776.Audio358441.PlaylistManager", Context.MODE_PRIVATE);
        // Read the value from the shared preferences if they exist
        if ((prefs != null) && prefs.contains("STATUS")) {
            // The stored text must be the name of a PlaylistStatus constant, because valueOf
            // throws IllegalArgumentException for any other string.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    // Set the currently loaded playlist
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }


    // Attempt to load the playlist from a local file describing it
    // Returns null if the file cannot be loaded, if loading was cancelled, or if
    // maxAgeMillis > 0 and the playlist is older than maxAgeMillis
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return null;

        try {
            // The time is taken before loading, so the time spent loading does not add to the
            // playlist's age.
            long timeBeforeLoadingMillis = System.currentTimeMillis();
            // Call the synchronous method to get the playlist
            loader.load(this, filename);
            if (loader.isCancelled() || loader.isFailed()) {
                // Loading cancelled or failed; the caller reports a cancel
                if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }
            // The playlist's age is the time elapsed since the loader's timestamp
            long interval = timeBeforeLoadingMillis - loader.lastModified;
            // A negative interval means the loader's timestamp is later than the start of the
            // load, and is treated as stale unless the age check is off. For example, with
            // maxAgeMillis 86400000 an interval of 1000 is fresh and one of 90000000 is stale.
            if ((maxAgeMillis <= 0) || ((interval >= 0) && (interval <= maxAgeMillis))) {
                // If the playlist is no more than maxAgeMillis old or maxAgeMillis <= 0,
                // return the loaded playlist
                playlist = loader.getPlaylist(this);
                // Store the status in the shared preferences
                setStatus(PlaylistStatus.FRESH);
                // Let the audio service know that a playlist has been loaded
                AudioService.playlistLoaded(playlist);
            } else {
                // Store the status in the shared preferences
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException ex) {
            // Store the status in the shared preferences
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Store the status in the shared preferences
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }


    // Save the specified playlist to the specified filename
    private void savePlaylist(Playlist playlist, String filename) {
        // An empty or missing filename, or no playlist, fails before the status becomes SAVING.
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError reads the status field, so setStatus must run before it or the
            // broadcast carries the previous status. The same order is kept before every
            // broadcastError call.
            broadcastError(filename, null);
            return;
        }
        // Store the status in the shared preferences
        setStatus(PlaylistStatus.SAVING);
        // Replace any existing loader with one for the playlist to save
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;

        try {
            // Call the synchronous method to save the playlist
            loader.save(this, filename);
            // Store the status in the shared preferences
            setStatus(PlaylistStatus.SAVED);
            // Broadcast this event to the rest of the app
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", filename);
            // Broadcast the intent using the broadcast manager
            broadcastManager.sendBroadcast(broadcastIntent);
        } catch (IOException ex) {
            ex.printStackTrace();
            // Store the status in the shared preferences
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    // Write the playlist manager's status value to the shared preferences
    private void setStatus(PlaylistStatus status) {
        // The field copy is what broadcastError and onDestroy read.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev710560.app826776.Audio358441.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            // Get an editor to make changes to the shared preferences
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Store the name of the current status
                editor.putString("STATUS", status.name());
                // Commit the changes synchronously
                editor.commit();
            }
        }
    }


    // Send an error broadcast containing the current status and, if given, the filename and playlist ID
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }


    // Constructor
    public Audio358441_PlaylistManager() {
        super("Audio358441_PlaylistManager");
    }


    // onCreate - Called when the IntentService is created for the first time
    @Override
    public void onCreate() {
        super.onCreate();
        // Get a local broadcast manager to use to send broadcasts
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    // onDestroy - Ensure that the loader and expander have been shut down cleanly
    @Override
    public void onDestroy() {
        // This is the status of this instance. A save still in progress is left to finish when the
        // service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                // If the loader is still busy (a save in progress is left alone),
                // mark it as cancelled
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            // If an expansion was in progress, cancel it
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    // onHandleIntent - Execute Intents addressed to this service
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.action.LOAD".equals(action)) {
                // Set the status to LOADING prior to initiating the load
                setStatus(PlaylistStatus.LOADING);
                // First extract the filename from the intent's extra data
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME");
                // A LOAD intent without this extra gets 86400000 ms, which is 24 hours.
                long maxAgeMsecs = intent.getLongExtra(
                        "com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // If no filename was given, flag a load error and return
                if ((filename == null) || "".equals(filename)) {
                    // Store (and broadcast) the status
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Attempt to load the playlist from a local file describing it
                Playlist playlist = loadPlaylist(filename, maxAgeMsecs);

                // Check for cancelation
                if (cancelled || ((loader != null) && loader.isCancelled())
                        || ((expander != null) && expander.isCancelled())) {
                    // If the load was cancelled, return and ignore the result of loading
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Broadcast events according to whether the playlist loaded
                if (playlist != null) {
                    // Broadcast this event to the rest of the app
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assign the loaded playlist to the loadedPlaylist field
                    loadedPlaylist = playlist;
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", filename);
                    // The playlist itself is available through getLoadedPlaylist(); send its ID
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    // Broadcast the intent using the broadcast manager
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    // Broadcast a PLAYLIST_NOT_LOADED event to the rest of the app
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", filename);
                    // Broadcast the intent using the broadcast manager
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

            } else if ("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.action.EXPAND".equals(action)) {
                // Set the status to EXPANDING prior to initiating the expansion
                setStatus(PlaylistStatus.EXPANDING);

                // The static field is copied into a local once, so the playlist being expanded
                // does not change if setLoadedPlaylist is called meanwhile.
                Playlist original = loadedPlaylist, expanded = null;
                if (original == null) {
                    // If there is no loaded playlist, flag an expand error and return
                    // Store (and broadcast) the status
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No filename or ID is available here, so the error broadcast carries only the
                    // status.
                    broadcastError(null, null);
                    return;
                }
                // Kept so the error broadcasts below can name the playlist.
                String originalId = original.id;
                // Next extract the filenames, titles, descriptions and track types resource IDs
                // which will enable the playlist to be expanded
                int filesResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID",
                        0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID",
                        0);
                int descriptionsResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        0);
                int typesResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        0);
                String filename = intent.getStringExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME");

                // Check for cancelation before expanding
                if (cancelled) {
                    // Store (and broadcast) the status
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, original.id);
                    return;
                } else if (original != null) {
                    // Create an expander with the loaded (original) playlist's ID and title
                    Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(
                                original.id, original.title);
                        if (expander != null) {
                            // Read the resource arrays and build the expanded playlist from them
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descs = resources.getStringArray(descriptionsResId);
                            String[] types = resources.getStringArray(typesResId);
                            // These fields are copied from the original so the expanded playlist
                            // keeps its metadata.
                            expander.description = original.description;
                            expander.imageUrl = original.imageUrl;
                            expander.author = original.author;
                            expander.link = original.link;
                            expanded = expander
                                    .addTracks(files, titles, descs, types)
                                    .build();
                        }
                    }
                }
                if ((expander != null) && expander.isCancelled()) {
                    // If the expansion was cancelled, return and ignore the result of expanding
                    // Store (and broadcast) the status
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalId);
                    return;
                }

                // Broadcast events and change status according to whether the playlist expanded
                if (expanded != null) {
                    // Store (and broadcast) the status
                    setStatus(PlaylistStatus.EXPANDED);
                    // Let the audio service know that a playlist has been expanded
                    AudioService.playlistExpanded(expanded);
                    // Broadcast this event to the rest of the app
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assign the expanded playlist to the loadedPlaylist field
                    loadedPlaylist = expanded;
                    // The playlist itself is available through getLoadedPlaylist(); send its ID
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                    // Broadcast the intent using the broadcast manager
                    broadcastManager.sendBroadcast(broadcastIntent);
                    // If a filename was supplied and the save-after-expand flag is set, save it now
                    if (!"".equals(filename) && intent.getBooleanExtra(
                            "com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false)) {
                        // This runs on the same worker thread after the EXPANDED broadcast. The
                        // stored status moves on to SAVING and then SAVED or ERROR_SAVING.
                        savePlaylist(expanded, filename);
                    }
                    return;
                } else {
                    // Store (and broadcast) the status
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalId);
                    return;
                }

            } else if ("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.action.SAVE".equals(action)) {
                // Set the status to SAVING prior to initiating the save
                setStatus(PlaylistStatus.SAVING);
                // Retrieve the filename from the intent's extra data
                // and save the currently loaded playlist
                savePlaylist(loadedPlaylist,
                        intent.getStringExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME"));

            } else if ("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }


    // onStartCommand - Handles cancel requests as soon as they arrive
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev710560.app826776.Audio358441.PlaylistManager.action.CANCEL".equals(action)) {
                // This flag is never reset in this class, so once a CANCEL arrives every later
                // LOAD or EXPAND handled by this service instance reports a cancelled status. It
                // is volatile because the worker thread reads it.
                cancelled = true;
                if (loader != null) {
                    // Mark the loader as cancelled
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    // Cancel any expansion
                    expander.cancel();
                }
                // Stop this service
                stopSelf();
            }
        }
        // Cancel requests are handled here because onStartCommand runs on the main thread as each
        // start arrives, while onHandleIntent works through its queue one intent at a time on a
        // worker thread. The super call still queues the CANCEL intent, so it also reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
