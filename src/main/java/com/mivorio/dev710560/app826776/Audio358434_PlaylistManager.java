/*
 * An IntentService that loads, expands and saves playlists on its worker thread. It reports each
 * outcome twice: as a local broadcast, and as a PlaylistStatus name stored in shared preferences
 * that readStatus and the is... helpers read back. A load reads a file through PlaylistLoader,
 * turns it down as stale when it is older than the max age, and on success makes it the static
 * current playlist and tells AudioService. An expand adds tracks from four string-array resources
 * to the current playlist and replaces it with the result, and can then save it. A cancel is
 * caught in onStartCommand on the main thread, which sets flags that the worker checks.
 */
package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev710560.app826776.Playlist.PlaylistExpander;
import com.mivorio.dev710560.app826776.Playlist.PlaylistLoader;
import com.mivorio.dev710560.app826776.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio358434_PlaylistManager extends IntentService {

	/**
	 * onHandleIntent matches these actions; only ACTION_CANCEL is taken earlier, in
	 * onStartCommand.
	 */
	public static final String ACTION_EXPAND = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.action.CANCEL";

	/**
	 * These go through LocalBroadcastManager, so only receivers registered in this app's process
	 * get them.
	 */
	public static final String BROADCAST_ERROR = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_FILENAME = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * When this extra is absent, a load defaults to one day (86400000 ms). A value of zero or less
	 * accepts a playlist of any age.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The key holds the name of a PlaylistStatus constant, in the preference file named by
	 * getPreferenceName.
	 */
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Static, so the playlist outlives each service instance; an IntentService is destroyed once
	 * its queue empties.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistLoader playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by ACTION_CANCEL and never reset here. For the rest of this instance's life, loads
	 * report CANCELLED_LOADING and expands stop before building.
	 */
	private volatile boolean cancelled = false;

	private LocalBroadcastManager broadcastManager;

	/**
	 * A max age of 0 means a playlist loaded through this intent is never rejected as stale.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audio358434_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Reads the persisted status rather than the instance field, so any component can call it
	 * without a service instance. It returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs;
		prefs = contextWrapper.getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(KEY_STATUS)) {
			result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * Sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, and returns a playlist only for FRESH. A
	 * cancelled load sets no status, for the caller to report, and null is returned.
	 */
	private static Playlist loadPlaylist(
			Audio358434_PlaylistManager playlistManager, String filename,
			long maxAgeMillis) {
		Playlist result = null;

		// Each load replaces the earlier loader reference, so a later cancel or onDestroy acts on
		// this load only.
		playlistManager.playlistStore = new PlaylistLoader();

		if (playlistManager.playlistStore != null) {
			try {
				long loadStartTime = System.currentTimeMillis();

				// A load cancelled from the main thread, or one that failed, returns normally; the
				// state checks below tell these cases apart.
				playlistManager.playlistStore.load(playlistManager, filename);

				if (!playlistManager.playlistStore.isCancelled()
						&& !playlistManager.playlistStore.isFailed()) {
					// Example: lastModified one hour before loadStartTime gives an age of 3600000 ms,
					// which a one-day max accepts. A negative age, with lastModified after
					// loadStartTime, counts as stale unless the max age is zero or less.
					long ageMillis = loadStartTime
							- playlistManager.playlistStore.lastModified;

					// A max age of zero or less accepts a playlist of any age.
					if ((maxAgeMillis <= 0) || 
							((ageMillis >= 0)
									&& (ageMillis <= maxAgeMillis))) {
						result = playlistManager.playlistStore
								.getPlaylist(playlistManager);
						playlistManager
								.setStatus(PlaylistStatus.FRESH);

						AudioService.playlistLoaded(result);
					} else {
						playlistManager
								.setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistManager.playlistStore.isFailed()) {
					playlistManager.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				playlistManager.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlistManager
						.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private static String getPreferenceName() {
		return "com.mivorio.dev710560.app826776.Audio358434.PlaylistManager";
	}

	/**
	 * The status extra comes from the status field, so each caller calls setStatus before this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);

	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers all go through the persisted status, so they reflect the last setStatus made
	 * by any instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	public Audio358434_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio358434_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// This must be set before any intent is handled, because every result path broadcasts
		// through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left running on destroy; the expander is still cancelled whatever
		// the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = LoadState.CANCELLED;
				}
			}
		}

		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long maxAgeMillis;

		if (intent != null) {
			final String action = intent.getAction();
			// Intents are handled one at a time, in arrival order, on the worker thread.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);

				// A null or empty filename gives ERROR_LOADING without creating a loader.
				if ((filename != null) && (!"".equals(filename))) {
					Playlist playlist = loadPlaylist(this, filename,
							maxAgeMillis);

					// This is checked after the load returns, so a cancel that arrives mid-load
					// wins over a result. An expander left cancelled by an earlier expand in this
					// instance also counts.
					if (cancelled
							|| ((playlistStore != null) && playlistStore.isCancelled())
							|| ((playlistExpander != null) && playlistExpander
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced only on a successful load, before the
						// broadcast, so receivers already see it.
						currentPlaylist = playlist;
						newIntent.putExtra(EXTRA_FILENAME, filename);
						newIntent.putExtra(EXTRA_PLAYLIST_ID,
								playlist.id);
						broadcastManager.sendBroadcast(newIntent);
					} else {
						// The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra(EXTRA_STATUS, status.name());
						newIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(newIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// An expand works on whatever playlist was last loaded, expanded or set. With
				// none, it gives ERROR_EXPANDING and a broadcast with no ids.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Missing resource-id extras default to 0.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. The save then fails in savePlaylist with
					// ERROR_SAVING, after the EXPANDED broadcast.
					boolean saveAfterExpanding = (!"".equals(filename))
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist = null;
					// A cancel that was already seen stops the expand before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(
									playlist.id, playlist.title);
							if (playlistExpander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								// The source playlist's metadata is copied onto the expander so
								// that the built playlist keeps it.
								playlistExpander.imageUrl = playlist.imageUrl;
								playlistExpander.description = playlist.description;
								playlistExpander.author = playlist.author;
								playlistExpander.link = playlist.link;

								expandedPlaylist = playlistExpander
										.addTracks(files,
												titles,
												descriptions,
												trackTypes)
										.build();
							}
						}
					}
					// A cancel during addTracks or build is checked before the result, so a partly
					// built playlist is thrown away.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.playlistExpanded(expandedPlaylist);

						Intent newIntent = new Intent();
						newIntent
								.setAction(BROADCAST_PLAYLIST_EXPANDED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist becomes current before the broadcast, so receivers
						// calling getCurrentPlaylist get it.
						currentPlaylist = expandedPlaylist;
						newIntent.putExtra(EXTRA_PLAYLIST_ID,
								expandedPlaylist.id);
						broadcastManager.sendBroadcast(newIntent);
						// Saving comes after the EXPANDED broadcast, so the stored status goes
						// EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist.id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist, so the status is SAVING even
				// when the arguments are rejected before that point.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null) {
			if ((filename != null) && (!"".equals(filename))) {
				setStatus(PlaylistStatus.SAVING);

				// The save reuses the playlistStore field, which onDestroy leaves alone while the
				// status is SAVING.
				playlistStore = new PlaylistLoader(playlist);
				if (playlistStore != null) {
					try {
						playlistStore.save(this, filename);
						setStatus(PlaylistStatus.SAVED);

						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_SAVED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						newIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(newIntent);
					} catch (IOException e) {
						e.printStackTrace();
						setStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(filename, null);
					}
				}
			} else {
				// An empty or null filename, or a missing playlist below, gives ERROR_SAVING
				// without writing anything.
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The in-memory field is set first for the broadcasts. Because commit writes synchronously,
	 * the persisted value is stored before the next step runs.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences prefs;
		prefs = getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);

		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistStore != null) {
					playlistStore.state = LoadState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
