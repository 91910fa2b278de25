/*
 * Loads, expands and saves a single shared playlist on a background queue of intents, and reports
 * each outcome as a local broadcast. Work arrives as LOAD, EXPAND or SAVE intents handled one at a
 * time in onHandleIntent, while a CANCEL intent is caught earlier in onStartCommand so it can flag
 * the loader and expander that are already running. The result of a load or expansion is kept in a
 * static field that outlives the service instance, and an expansion can be followed by a save.
 * Each step writes a status to SharedPreferences, so other components can ask whether loading,
 * expanding or saving is under way without binding to the service.
 */
package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio358431_PlaylistManager extends IntentService {
    /**
     * Static so that the playlist outlives each service instance and can be read through
     * getCurrentPlaylist; LOAD, EXPAND and setCurrentPlaylist replace it.
     */
    private      static  Playlist         currentPlaylist;
    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing in this class clears it again.
     */
    private      volatile boolean          cancelled;
    private      volatile Playlist.PlaylistExpander playlistExpander;
    private      volatile Playlist.PlaylistLoader   playlistLoader;
    /**
     * In-memory copy of the status that setStatus also writes to preferences; broadcastError and
     * the PLAYLIST_NOT_LOADED broadcast read it to report why an operation ended.
     */
    private      volatile PlaylistStatus   status = PlaylistStatus.UNKNOWN;
    /** Local broadcast manager used to send the status broadcasts. */
    private LocalBroadcastManager broadcastManager;

    public Audio358431_PlaylistManager() {
        super("Audio358431_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs
     * when maxAgeMillisecs is greater than zero; so this intent loads a playlist however old it
     * is.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.action.LOAD", null, context, Audio358431_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    /**
     * Reads the status that setStatus persisted, giving UNKNOWN when nothing has been stored yet;
     * a stored string that is not an enum name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * The action and broadcast names in this class begin with this prefix, but the extra keys use
     * a shorter one without the Audio358431 segment, so receivers cannot build extra keys from it.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio358431_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Runs on the worker thread from a SAVE intent or at the end of an EXPAND, and ends in either
     * a PLAYLIST_SAVED broadcast or an ERROR broadcast with status ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);
        // The loader is kept in a field so that onDestroy and a CANCEL intent can mark it
        // cancelled, although onDestroy leaves it alone while the status is SAVING.
        this.playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (this.playlistLoader == null) {
            return;
        }
        try {
            this.playlistLoader.save(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", fileName);
            this.broadcastManager.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        }
    }

    /**
     * commit() writes synchronously, so the new status is on disk before the next step runs and
     * static readers such as isLoading see it immediately.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the current status field, so every caller sets the failing
     * status before calling this.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return Audio358431_PlaylistManager.currentPlaylist;
    }

    /**
     * Unlike isLoading and isSaving, this reports true only for EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as loading, so a caller polling this sees true for the whole of an
     * expansion.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING also counts as saving, even when the expand intent did not ask for a save
     * afterwards.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here before any intent is handled, because every outcome path in onHandleIntent
        // and savePlaylist sends through this manager.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish.
        if (this.status != PlaylistStatus.SAVING) {
            // Only a loader that is still running or pending is marked cancelled; a finished
            // loader keeps its state.
            if (this.playlistLoader != null && (this.playlistLoader.isRunning() || this.playlistLoader.isPending())) {
                this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is, including during a save that follows
        // an expansion.
        if (this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
            this.playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Playlist playlist;
            if ("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME");
                // When the extra is absent the default is 86,400,000 ms, which is one day;
                // createLoadIntent always sends 0, which turns the age check off.
                final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, and returns null in
                // every case except FRESH.
                playlist = loadPlaylist(fileName, maxAgeMillisecs);

                // Cancellation wins over a successful load. The expander checked here is any one
                // left in the field by an earlier EXPAND intent, because that field is not
                // cleared.
                if (this.cancelled || (this.playlistLoader != null && this.playlistLoader.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }

                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is set before sendBroadcast so that receivers calling
                    // getCurrentPlaylist already see the new one.
                    Audio358431_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", fileName);
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the reason for the failure: NOT_FOUND, STALE or ERROR_LOADING.
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS", this.status.name());
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                }
            } else if ("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                playlist = null;
                // Expansion builds on whatever playlist is current; if none is set, playlist stays
                // null and the path ends with ERROR_EXPANDING and a null playlist id.
                Playlist originalPlaylist = Audio358431_PlaylistManager.currentPlaylist;
                String playlistId = null;
                String fileName = null;
                boolean saveAfterExpanding = false;
                if (originalPlaylist != null) {
                    playlistId = originalPlaylist.id;
                    playlist = null;

                    // The four resource ids default to 0 when missing; they name parallel string
                    // arrays whose entries become the added tracks.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test because !"".equals(null) is true; if
                    // SAVE_AFTER_EXPANDING is also set, savePlaylist then receives null and
                    // reports ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // The expander starts from the original id and title and copies the
                            // description, link, image URL and author, so the built playlist keeps
                            // the original metadata plus the new tracks.
                            this.playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if (this.playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.playlistExpander.description = originalPlaylist.description;
                                this.playlistExpander.link = originalPlaylist.link;
                                this.playlistExpander.imageUrl = originalPlaylist.imageUrl;
                                this.playlistExpander.author = originalPlaylist.author;
                                playlist = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A CANCEL that arrives while addTracks or build is running is caught here,
                    // after build has returned, and the built playlist is discarded.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                        return;
                    }
                }

                if (playlist != null) {
                    // EXPANDED is written before the broadcast and before any save; savePlaylist
                    // then moves the status on to SAVING and then SAVED or ERROR_SAVING.
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist.
                    AudioService.playlistExpanded(playlist);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    Audio358431_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcastManager.sendBroadcast(broadcastIntent);
                    if (saveAfterExpanding) {
                        this.savePlaylist(playlist, fileName);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            } else if ("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current at the time this intent is handled, which may
                // be one set by an earlier LOAD, EXPAND or setCurrentPlaylist call.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(Audio358431_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME"));
            } else {
                // Ignore
            }
        }
    }

    /**
     * Keeps the loader in a field so that a CANCEL intent can flag it while load is still running;
     * the start time is taken before loading so the age is measured from when the request began.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            long start = System.currentTimeMillis();
            try {
                this.playlistLoader.load(this, fileName);
                // A cancelled load sets no status here and returns null; onHandleIntent then sees
                // the cancelled loader and reports CANCELLED_LOADING.
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.isFailed()) {
                    // A playlist older than maxAgeMillisecs counts as stale
                    long ageMillisecs = start - playlistLoader.lastModified;
                    // Example: start = 100,000,000 and lastModified = 10,000,000 give an age of
                    // 90,000,000 ms, which is above the one-day default of 86,400,000, so the
                    // result is STALE. A negative age, where lastModified lies in the future, also
                    // counts as stale.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
                        this.setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = this.playlistLoader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService is told about a fresh playlist here, before onHandleIntent
                    // checks for cancellation, so it can receive a playlist that is then reported
                    // as cancelled.
                    AudioService.playlistLoaded(playlist);
                } else if (this.playlistLoader.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // CANCEL is handled here on the main thread because onHandleIntent runs intents one at
            // a time and would reach it only after the current work ends.
            if ("com.mivorio.dev710560.app826776.Audio358431.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();
                }
                this.stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it because
        // it matches none of the handled actions.
        return super.onStartCommand(intent, flags, startId);
    }

}
