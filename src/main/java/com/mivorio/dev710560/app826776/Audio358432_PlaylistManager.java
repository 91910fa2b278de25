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
 * IntentService that loads, expands and saves playlists one intent at a time on its worker thread.
 * It mirrors each step's status into a private preference file so other components can query it,
 * and reports outcomes through local broadcasts.
 */
public class Audio358432_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.action.CANCEL";

	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_ERROR = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.broadcast.ERROR";

	// Extra data: application package based strings.
	private static final String EXTRA_PREFIX = "com.mivorio.dev710560.app826776.PlaylistManager";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";

	/** Name of the preference file holding the status **/
	private static final String PREFS_NAME = "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	/**
	 * Default maximum age (in milliseconds) of a playlist file after which it will be considered stale.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; // 1 day (in milliseconds) by default
	

	/**
	 * These are volatile because onHandleIntent writes them on the worker thread, while
	 * onStartCommand and onDestroy read or cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	
	/** Playlist Broadcaster **/
	private LocalBroadcastManager broadcaster;

	/** Currently loaded/expanded plalist **/ 
	private static Playlist currentPlaylist;


	/**
	 * Static helper to create a load intent
	 * @param context
	 * @param filename
	 * @return Intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness check in loadPlaylist, so loads from this helper
		// never end as STALE. Leaving the extra out gives the one-day default of 86,400,000 ms.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio358432_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/** ctor() */
	public Audio358432_PlaylistManager() {
		super("Audio358432_PlaylistManager");
	}

	/** onCreate; init broadcaster **/
	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
		return;
	}

	/** onDestroy; cancels load/expand tasks **/
	@Override
	public void onDestroy() {
		// A save in progress is allowed to finish; only load state is marked cancelled here. The
		// expander is cancelled regardless of status.
		if (status != PlaylistStatus.SAVING) {
			// Cancel load requests, but not save requests.
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				// Cancel loading:
				loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			// Cancel expanding
			expander.cancel();
		}

		super.onDestroy();
		return;
	}

	/** onStartCommand **/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread as the intent arrives, so CANCEL can affect a LOAD or
		// EXPAND that onHandleIntent is still processing.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Nothing in this class resets the flag. Every later LOAD or EXPAND handled by
				// this instance reports a cancellation.
				cancelled = true;
				// Cancel loading
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (expander != null) {
					// Cancel expanding
					expander.cancel();
				}

				// The cancelled flag keeps load/expansion operations from
				// going on once the current operation has finished (in
				// onHandleIntent).
				stopSelf();
			}
		}
		
		// The superclass queues every intent, CANCEL included, for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

	
	/**
	 * Returns the name prefix of this service.
	 */
	public static String getPrefix() {
		// This matches the leading part of every ACTION_ string above, not EXTRA_PREFIX.
		return "com.mivorio.dev710560.app826776.Audio358432.PlaylistManager.";
	}

	
	/**
	 * Returns the status of the last playlist requested (loaded/save/expanding)
	 * as stored in the status preference file.
	 * @return PlaylistStatus
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if ((null != preferences) && (preferences.contains(STATUS_KEY))) {
			// The stored text must be the name of a PlaylistStatus constant; valueOf throws
			// IllegalArgumentException for any other name.
			status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	
	/**
	 * Determines if playlist expansion is currently in progress as queried from the status preference file
	 * @return {@code true} if an expand operation is in progress
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Determines if any load operation is in progress from the status preference file
	 * @return {@code true} if a load/expand operation is in progress
	 */
	static boolean isBusyLoading(ContextWrapper contextWrapper) {
		// EXPANDING counts as busy for both loading and saving, since an expand may be followed by
		// a save in the same handling.
		PlaylistStatus pmStatus = readStatus(contextWrapper);
		return (pmStatus == PlaylistStatus.LOADING
				|| pmStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Determines if save operation is in progress from the status preference file  
	 * @return {@code true} if a save/expand operation is in progress
	 */
	static boolean isBusySaving(ContextWrapper contextWrapper) {
		final PlaylistStatus pmStatus = readStatus(contextWrapper);
		return (pmStatus == PlaylistStatus.SAVING || pmStatus == PlaylistStatus.EXPANDING);
	}
	

	/**
	 * Load Playlist at filename with maxAge (milliseconds) expiry threshold for local file
	 * @param filename
	 * @param maxAgeMilliseconds
	 * @return Playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				long fileAge = 0;
				final long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				// If load leaves the loader cancelled, this returns null without touching
				// status, for the caller to report. A failed load is ERROR_LOADING.
				if (!this.loader.isCancelled() && !this.loader.isFailed()) {
					// Example: now = 1,000,000 and lastModified = 900,000 give an age of 100,000
					// ms. A negative age, from a timestamp in the future, is treated as stale.
					fileAge = now - this.loader.lastModified;
					// A max age of 0 or less skips this check. With 86,400,000, a file last
					// modified 25 hours ago is stale.
					if (0 < maxAgeMilliseconds && (0 > fileAge || fileAge > maxAgeMilliseconds)) {
						/**
						 * Playlist is stale.
						 */
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = this.loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.playlistLoaded(playlist);
				} else if (this.loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay ahead of IOException, because FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}
		return playlist;
	}

	/**
	 * Saves the playlist to filename and broadcasts the result.
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Starts as true so a null playlist, a null or empty filename, or an IOException all end
		// as ERROR_SAVING plus an error broadcast.
		boolean error = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader == null) {
				return;
			} else {
				try {
					this.loader.save(this, filename);
					error = false;
					// Status is committed before the broadcast, so receivers that read it see
					// SAVED.
					setStatus(PlaylistStatus.SAVED);
					/** Broadcast playlist has been saved */
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	
	/**
	 * Set playlist status into SharedPreferences.
	 * @param pmStatus (LOADING, EXPANDING, SAVING)
	 */
	private void setStatus(PlaylistStatus pmStatus) {
		// The field is set first because broadcastError and the NOT_LOADED broadcast read it.
		// commit writes synchronously on the calling thread.
		this.status = pmStatus;
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != preferences) {
			SharedPreferences.Editor prefEditor = preferences.edit();
			if (null != prefEditor) {
				prefEditor.putString(STATUS_KEY, pmStatus.name());
				prefEditor.commit();
			}
		}

	}

	/**
	 * Broadcast error message for load/save/expand.
	 * @param filename
	 * @param id
	 */
	private void broadcastError(String filename, String id) {
		// Signal error
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This carries whatever setStatus stored last, so callers set the failure status before
		// calling here.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (id != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
		broadcaster.sendBroadcast(intent);
	}

	/** @return currentPlaylist **/
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** Set currentPlaylist **/
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/** onHandleIntent **/ 
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is recorded before the filename is checked; a null or empty name then
				// overwrites it with ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					/** Restore/refresh the playlist **/
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// This is checked only after loading finishes. A playlist loaded meanwhile is
					// discarded, even if loadPlaylist already set FRESH and notified AudioService.
					// A cancelled expander left from an earlier EXPAND also counts.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						/** Playlist loading cancelled **/
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							// Broadcast playlist loaded message:
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(ACTION_PLAYLIST_LOADED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is replaced before broadcasting, so
							// receivers calling getCurrentPlaylist get the new one.
							setCurrentPlaylist(playlist);
							intentBroadcast.putExtra(EXTRA_FILENAME, filename);
							intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(intentBroadcast);
						} else {
							// Playlist not loaded:
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is what loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							intentBroadcast.putExtra(EXTRA_STATUS, status.name());
							intentBroadcast.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(intentBroadcast);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expand the current playlist:
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null) {
					final String id = currentPlaylist.id;
					// Each of the four ids must name an existing string-array resource.
					// Resources.getStringArray throws Resources.NotFoundException otherwise, and
					// the default 0 names none.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename is null, not "", so save can still be true. savePlaylist
					// then reports ERROR_SAVING.
					final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist newPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					} else {
						// Start expanding playlist:
						if (currentPlaylist != null) {
							Resources resources = getResources();
							if (resources != null) {
								this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
								if (this.expander != null) {
									// Read string arrays:
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descs = resources.getStringArray(descsResId);
									final String[] types = resources.getStringArray(typesResId);
									// Transfer default info from existing playlist to new playlist:
									this.expander.author = currentPlaylist.author;
									this.expander.imageUrl = currentPlaylist.imageUrl;
									this.expander.description = currentPlaylist.description;
									this.expander.link = currentPlaylist.link;
									newPlaylist = this.expander.addTracks(files, titles, descs, types).build();
								}
							}
						}
					}

					if (this.expander != null && this.expander.isCancelled()) {
						// Expansion was cancelled:
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist; the current playlist is
						// replaced below.
						AudioService.playlistExpanded(newPlaylist);
						// Broadcast playlist expanded message:
						Intent intentBroadcast = new Intent();
						intentBroadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(newPlaylist);
						intentBroadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcaster.sendBroadcast(intentBroadcast);
						// The save runs only after the EXPANDED broadcast, moving status on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (save) {
							// Start a savePlaylist request if flagged:
							savePlaylist(newPlaylist, filename);
						}
					} else {
						// Expansion failed:
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					// Unable to get currently loaded playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(intent.getAction())) {
				// When no playlist is current, savePlaylist ends with ERROR_SAVING and an error
				// broadcast.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(intent.getAction())) {
				// Cancellation is handled in onStartCommand.
			}
		}
		return;
	}

}
