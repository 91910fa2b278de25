/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * It reports each outcome through local broadcasts and a status name kept in private shared
 * preferences. A load reads a playlist file and accepts it only if it is recent enough, then
 * stores it in the static currentPlaylist and hands it to AudioService. An expand builds a new
 * playlist from four resource string arrays plus the current playlist's metadata, replaces
 * currentPlaylist and may save it. Cancel requests are handled in onStartCommand on the main
 * thread by setting volatile flags that the worker checks after each step.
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

/**
   An IntentService subclass for handling asynchronous task requests in
   a service on a separate handler thread.
 */
public class Audio358436_PlaylistManager extends IntentService {
    /**
     * Intent actions and extra keys shared by the factory, handler and broadcasts;
     * PLAYLIST_PREF_NAME is the preferences file holding the "STATUS" entry.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.action.LOAD",
            ACTION_EXPAND = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.action.SAVE",
            ACTION_CANCEL = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.action.CANCEL",
            EXTRA_FILES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_FILENAME = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME",
            EXTRA_PLAYLIST_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_STATUS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS",
            EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS",
            ACTION_PLAYLIST_SAVED = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.broadcast.PLAYLIST_SAVED",
            ACTION_PLAYLIST_LOADED = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.broadcast.PLAYLIST_LOADED",
            ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            ACTION_ERROR = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.broadcast.ERROR",
            PLAYLIST_PREF_NAME = "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager";

    /**
     * Static, so it is shared by every instance and by the static helpers; set after a successful
     * load or expand and read by expand and save.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status; setStatus also persists it, and broadcastError puts its
     * name into the error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Kept as a field so onStartCommand and onDestroy can cancel the load or save that is running
     * on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;

    private volatile Playlist.PlaylistExpander playlistExpander;

    private LocalBroadcastManager broadcastManager;

    public Audio358436_PlaylistManager() {
        super("Audio358436_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept a file of any age, overriding the one-day default
     * that onHandleIntent uses when the extra is missing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_LOAD, null, context, Audio358436_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Returns the playlist only when the load finished and the file age is within maxAgeMillis,
     * setting FRESH; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or
     * leaves the status unchanged on cancel.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist result = null;

        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // request rather than after a slow read.
                long nowMillis = System.currentTimeMillis();

                playlistLoader.load(this, fileName);
                // On cancel the status is left for the caller to set; a failure is ERROR_LOADING.
                if (!(playlistLoader.isCancelled() || playlistLoader.isFailed())) {

                    long ageMillis = nowMillis - playlistLoader.lastModified;

                    // With maxAgeMillis 86400000, a file modified two hours earlier gives age
                    // 7200000 and is FRESH, while one modified two days earlier is STALE; a
                    // lastModified in the future gives a negative age and is also STALE.
                    if ((maxAgeMillis <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
                        result = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService receives the playlist here, before onHandleIntent stores it
                        // in currentPlaylist and sends the LOADED broadcast.
                        AudioService.playlistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // The result stays null, so onHandleIntent sends PLAYLIST_NOT_LOADED carrying this
                // status.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Lets other components poll progress without binding to the service; it returns UNKNOWN until
     * setStatus has written the entry at least once.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREF_NAME, MODE_PRIVATE);

        if ((prefs != null) && prefs.contains("STATUS")) {
            // Only setStatus writes this key, always with an enum name, so valueOf receives a name
            // it can parse.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getPrefsName() {
        return PLAYLIST_PREF_NAME;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Null playlist, null or empty file name, and IOException all end as ERROR_SAVING plus an
     * error broadcast; only a completed save sets SAVED and sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean saved = false;

        if ((playlist != null) && (fileName != null) && (!"".equals(fileName))) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing playlistLoader means onDestroy and a cancel request see the save task;
            // onDestroy skips it while status is SAVING.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, fileName);
                saved = true;

                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(ACTION_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, fileName);

                broadcastManager.sendBroadcast(intent);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The flag covers both the rejected input and the caught IOException with a single error
        // path.
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Updates the field used in broadcasts and persists the name for the static getStatus readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREF_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();

            if (edit != null) {
                edit.putString("STATUS", status.name());
                // commit writes synchronously, so a getStatus call made right after this sees the
                // new value.
                edit.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status field, so callers set the failure status first;
     * file name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, since an expand also produces a new playlist.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // For broadcasting status messages locally
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Mark any running tasks as cancelled
        if ((status != PlaylistStatus.SAVING)
                && (playlistLoader != null)
                && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }

        if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // The default 86400000 ms is one day (24 × 60 × 60 × 1000), and it applies only when
            // the extra is absent.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);

            // A missing or empty name fails at once with ERROR_LOADING rather than reaching the
            // loader.
            if ((fileName == null) || "".equals(fileName)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(fileName, null);
            } else {

                final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

                // Cancellation is checked after the load whatever its outcome, and it overrides
                // FRESH or STALE with CANCELLED_LOADING.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);

                    broadcastError(fileName, null);
                } else {
                    // A null result covers STALE, NOT_FOUND and ERROR_LOADING, and receivers tell
                    // these apart by the status extra.
                    if (playlist == null) {
                        Intent i = new Intent();
                        i.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putExtra(EXTRA_STATUS, status.name());
                        i.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(i);
                    } else {

                        if (playlist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is assigned before sending, so receivers that call
                            // getCurrentPlaylist see the new playlist.
                            Audio358436_PlaylistManager.currentPlaylist = playlist;
                            i.putExtra(EXTRA_FILENAME, fileName);
                            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(i);

                        }
                    }
                }
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works on currentPlaylist, so an earlier load must have succeeded;
            // otherwise the outer else reports ERROR_EXPANDING with a null id.
            Playlist playlist = currentPlaylist;
            Playlist expandedPlaylist = null;
            String playlistId = null;

            if (playlist != null) {
                playlistId = playlist.id;

                // Each id is 0 when its extra is absent, which is not a valid resource id.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes this check, so with the flag true savePlaylist receives
                // null and reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    if (playlist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // The expander starts from the current playlist's id and title; the
                            // metadata below is also copied, so only the tracks differ.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.author = playlist.author;
                                playlistExpander.link = playlist.link;

                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                }

                // Checked after build because a cancel can arrive from onStartCommand while the
                // tracks are being added.
                if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                    broadcastError(null, playlistId);
                } else {
                    if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        // Order of updates: status EXPANDED, AudioService, currentPlaylist swap
                        // and broadcast, then an optional save that moves the status to SAVING and
                        // then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Receives the expanded playlist. currentPlaylist is swapped for it only
                        // below.
                        AudioService.playlistExpanded(expandedPlaylist);

                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(ACTION_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio358436_PlaylistManager.currentPlaylist = expandedPlaylist;
                            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(i);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again itself; it uses whatever currentPlaylist holds when
            // this request is reached in the queue.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            String fileName = intent.getStringExtra(EXTRA_FILENAME);

            savePlaylist(playlist, fileName);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread even while onHandleIntent is busy, so a cancel takes effect
        // at once instead of waiting in the queue behind the task it should stop.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                // Stop any tasks that are running and stop this service
                cancelled = true;

                if (playlistLoader != null) {
                    // The loader's state is set directly; loadPlaylist and onHandleIntent read it
                    // through isCancelled.
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // The intent is still passed to super below and later reaches onHandleIntent,
                // where the CANCEL branch does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
