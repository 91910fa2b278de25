/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome through local broadcasts. Progress is written to SharedPreferences as a PlaylistStatus
 * name, so the static query helpers can read it from any ContextWrapper without binding to the
 * service. The active playlist lives in a static field: a successful load or expand sets it, and
 * expand and save read it. Cancellation arrives through onStartCommand on the main thread and sets
 * volatile flags that the worker thread checks after each step.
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

public class Audio358429_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives each service instance and is shared with callers of
	 * getCurrentPlaylist and setCurrentPlaylist. EXPAND and SAVE work on whatever it holds when
	 * they run.
	 */
	private static Playlist currentPlaylist;

	private static final String ACTION_PREFIX = "com.mivorio.dev710560.app826776.Audio358429.PlaylistManager.";

	private static final String PREFS_NAME = "com.mivorio.dev710560.app826776.Audio358429.PlaylistManager";

	private static final String EXTRA_PREFIX = "com.mivorio.dev710560.app826776.PlaylistManager.";

	private static final String ACTION_BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";

	private static final String BROADCAST_ERROR = ACTION_BROADCAST_PREFIX + "ERROR";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	private static final String PREF_STATUS = "STATUS";

	private static final long DEFAULT_EXPIRE_DAYS = 1;

	private static final int DEFAULT_EXPIRE_HOURS = 24;

	private static final int DEFAULT_EXPIRE_MINS = 60;

	private static final int DEFAULT_EXPIRE_SECS = 60;

	private static final int DEFAULT_EXPIRE_MILLISECS = 1000;

	/**
	 * Works out to 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product is computed as a
	 * long because the first factor is a long. It applies only when a LOAD intent has no max-age
	 * extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS =
		DEFAULT_EXPIRE_DAYS *
		DEFAULT_EXPIRE_HOURS *
		DEFAULT_EXPIRE_MINS *
		DEFAULT_EXPIRE_SECS *
		DEFAULT_EXPIRE_MILLISECS;

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread in
	 * onHandleIntent, so volatile is needed for the worker to see the change.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced by each load or save. It is kept in a field so that onStartCommand and onDestroy
	 * can mark the in-flight loader cancelled.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Set by each EXPAND and kept so that a cancel request or onDestroy can stop the running
	 * expansion.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * In-memory copy of the last status written by setStatus. It supplies the STATUS extra in
	 * error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcaster;

	public Audio358429_PlaylistManager() {
		super("Audio358429_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Reads the persisted status, so it reflects the last value the service committed, even from
	 * another component.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper playlistClient) {
		PlaylistStatus status = getStatus(playlistClient);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper playlistClient) {
		PlaylistStatus status = getStatus(playlistClient);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper playlistClient) {
		return (getStatus(playlistClient) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when the preference key is absent. A stored string that matches no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper playlistClient) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
			playlistClient.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(PREF_STATUS)) {
				String strStatus = 
					settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				ret = PlaylistStatus.valueOf(strStatus);
			}
		}
		return ret;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Passes a max age of 0, which makes loadPlaylist skip the staleness check and accept a file
	 * of any age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent load = new Intent(ACTION_LOAD, null, context, Audio358429_PlaylistManager.class);
		load.putExtra(Audio358429_PlaylistManager.EXTRA_FILENAME, filename);
		load.putExtra(Audio358429_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}

	/**
	 * Uses commit, which writes synchronously. A client that calls getStatus right after a
	 * broadcast therefore sees the status that preceded it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings =
			this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null) {
				edit.putString(PREF_STATUS, status.name());
				edit.commit();
			}
		}
	}

	/**
	 * The status name is always attached. The filename and playlist id are added only when they
	 * are non-null, so receivers must handle either extra being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			error.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(error);
	}

	/**
	 * Returns null when the file is stale, missing, unreadable or the load was cancelled. On a
	 * cancelled load no status is set here, which leaves onHandleIntent to detect it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus newStatus;
			try {
				// Captured before the load, so the time spent reading is not counted in the file's
				// age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!(loader.isCancelled() || loader.isFailed())) {
					long mSModified = loader.lastModified;
					long mSAge = now - mSModified;
					// Worked case with the one-day default: a file modified 2 hours ago has mSAge
					// 7,200,000, so it is accepted; at 25 hours (90,000,000) it is STALE. A
					// negative age, where the modified time lies in the future, also counts as
					// STALE.
					if ((maxAgeMillisecs > 0) && ((mSAge < 0) || (mSAge > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
						return null;
					}
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService receives the playlist here, before onHandleIntent assigns
					// currentPlaylist and broadcasts.
					AudioService.playlistLoaded(playlist);
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			} catch (FileNotFoundException fnfe) {
                newStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException ioe) {
				newStatus = PlaylistStatus.ERROR_LOADING;
				ioe.printStackTrace();
			}
			setStatus(newStatus);
		}
		return playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and goes straight to
	 * ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) &&
			(filename != null) &&
			(!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent saved = new Intent();
				saved.setAction(BROADCAST_PLAYLIST_SAVED);
				saved.addCategory(Intent.CATEGORY_DEFAULT);
				saved.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(saved);
				// Returning here keeps a successful save from falling through to the error status
				// below. An IOException does fall through.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
            if (expander != null) {
                expander.cancel();
            }
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the one-day default applies. createLoadIntent always
                // supplies 0.
                long maxAgeMillisecs =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                Playlist playlist = null;

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked before the result, so a cancel is reported even if a
                    // playlist was loaded. In that case the playlist is not installed.
                    if (cancelled || 
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        Intent loaded = new Intent();
                        loaded.setAction(BROADCAST_PLAYLIST_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Assigned before the broadcast so that receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        loaded.putExtra(EXTRA_FILENAME, filename);
                        loaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(loaded);
                    } else {
                        Intent notloaded = new Intent();
                        notloaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notloaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        notloaded.putExtra(EXTRA_STATUS, status.name());
                        notloaded.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notloaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Rebuilds the current playlist from four string-array resources whose ids come
                // from the intent extras. The id, title and metadata of the old playlist are
                // carried over.
                setStatus(PlaylistStatus.EXPANDING);
                boolean saveAfterExpand = false;
                Playlist oldPlaylist = getCurrentPlaylist();
                Playlist playlist = null;
                String plPlaylistId = null;

                if (oldPlaylist != null) {
                    plPlaylistId = oldPlaylist.id;
                    int resIndex = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resDescs = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. If saving is requested, savePlaylist then
                    // rejects it and reports ERROR_SAVING.
                    saveAfterExpand =
                        !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {

                            // Seeded with the old playlist's id and title, so the expanded
                            // playlist keeps the same identity and the same id in broadcasts.
                            expander =
                                new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                String[] fileUrls = res.getStringArray(resIndex);
                                String[] titles = res.getStringArray(resTitles);
                                String[] descs = res.getStringArray(resDescs);
                                String[] trackTypeNames = res.getStringArray(resTrackTypes);
                                expander.description = oldPlaylist.description;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                expander.author = oldPlaylist.author;
                                expander.link = oldPlaylist.link;
                                // The four arrays are passed to addTracks in parallel, as file
                                // URLs, titles, descriptions and track type names.
                                playlist =
                                    expander.addTracks(fileUrls, titles, descs, trackTypeNames).build();
                            }
                        }
                    }
                    // Checked after building because a cancel from onStartCommand can arrive while
                    // addTracks is running.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is handed the expanded playlist before currentPlaylist is
                        // swapped to it.
                        AudioService.playlistExpanded(playlist);
                        Intent expanded = new Intent();
                        expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(expanded);
                        // The save runs after the expanded broadcast, so the status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever the static currentPlaylist holds at this moment. If nothing has
                // been loaded or set, that is null, which savePlaylist reports as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because the IntentService calls onCreate before any onHandleIntent. Every
		// broadcast on the worker thread relies on it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A loader is not cancelled while a save is in progress, so the write can complete. A
		// pending or running load is marked cancelled.
		if ((status != PlaylistStatus.SAVING) &&
			(loader != null) && 
			(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		// A pending or running expansion is cancelled so that it stops along with the service.
		if ((expander != null) && 
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

}
