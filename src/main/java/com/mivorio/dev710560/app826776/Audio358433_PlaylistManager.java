/*
 * Runs playlist load, expand and save requests, queued as intents, one at a time on the
 * IntentService worker thread, and keeps the last good playlist in a static field shared with
 * other callers. Each step records a PlaylistStatus both in a volatile field and in private shared
 * preferences, so other components can poll it through readStatus and the is* helpers. Each
 * outcome is announced by a local broadcast carrying the filename, playlist id or status name.
 * Expanding works on whatever a prior load or setCurrentPlaylist left as current, and can chain
 * into a save. Cancel intents are caught in onStartCommand, before queuing, and flag the running
 * loader or expander.
 */
package com.mivorio.dev710560.app826776;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev710560.app826776.Playlist.PlaylistExpander;
import com.mivorio.dev710560.app826776.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio358433_PlaylistManager extends IntentService {
	
	/**
	 * Set only by onStartCommand on a cancel request and never cleared in this class, so once set,
	 * every later load or expand handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so it outlives the service instance, which IntentService stops once its queue drains;
	 * replaced only on a successful load or expand, and read by expand and save.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Held in fields so onStartCommand and onDestroy, on the main thread, can cancel the task the
	 * worker is running; loadTask is also reused for saving.
	 */
	private volatile PlaylistLoader loadTask;
	private volatile PlaylistExpander expandTask;
	private LocalBroadcastManager broadcaster;
	
	public Audio358433_PlaylistManager() {
		super("Audio358433_PlaylistManager");
	}
	
	/**
	 * PACKAGE_NAME is a compile-time constant, so it is inlined and available here even though
	 * declared below, giving "com.mivorio.dev710560.app826776.Audio358433.PlaylistManager.".
	 */
	public static String getActionPrefix(){
		return Audio358433_PlaylistManager.PACKAGE_NAME + ".PlaylistManager." ;
	}
	
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	public static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
	
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * A literal without "Audio358433", so extra keys differ from the action prefix. For example,
	 * ACTION_LOAD is "com.mivorio.dev710560.app826776.Audio358433.PlaylistManager.action.LOAD".
	 */
	public static final String EXTRA_PREFIX = "com.mivorio.dev710560.app826776.PlaylistManager.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLIS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS"; 
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
		
	private static final String PACKAGE_NAME = "com.mivorio.dev710560.app826776.Audio358433";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in int before widening; used when a load
	 * intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_PLAYLIST_AGE = 24 * 60 * 60 * 1000;
	private static final String PREFERENCES_NAME = PACKAGE_NAME + ".PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so the file is accepted
	 * whatever its age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio358433_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLIS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Created once per instance and used by every handler; these broadcasts stay within the
		// app process.
		broadcaster = LocalBroadcastManager.getInstance(this); // this = context.
	}

	// May be called by a worktread so need to consider threading issues.
	@Override
	protected void onHandleIntent(Intent workIntent) {

		if (workIntent == null) {
			return;
		}
		final String action = workIntent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// Load onto a worktread.
			setStatus(PlaylistStatus.LOADING);

			Playlist playlist;
			String filename = workIntent.getStringExtra(EXTRA_FILENAME);
			long maxPlaylistAgeMillisecs = workIntent
					.getLongExtra(EXTRA_MAX_AGE_MILLIS, DEFAULT_MAX_PLAYLIST_AGE);
			// A null or empty filename fails at once with ERROR_LOADING; a null name is left out
			// of the error broadcast.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
				broadcastError(filename, null);
				return;
			} else {
				playlist = loadPlaylist(filename, maxPlaylistAgeMillisecs);
			}
			// A cancel arriving while loadPlaylist ran discards even a successful result, and
			// CANCELLED_LOADING overwrites the status loadPlaylist set.
			if (cancelled) {
				playlist = null;
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (loadTask != null) {
				if (loadTask.isCancelled()) {
					// Loading has been cancelled by some other method so
					// obsolete.
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
			}
			// expandTask keeps the last expander of this instance, so an earlier cancelled
			// expansion also ends this load as cancelled.
			if (expandTask != null) {
				if (expandTask.isCancelled()) {
					// Loading has been cancelled by some other method so
					// obsolete.
					playlist = null;
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
			}
			Intent intent;
			// currentPlaylist is set before the broadcast so receivers calling getCurrentPlaylist
			// see the new playlist; the status stays FRESH from loadPlaylist.
			if (playlist != null) {
				intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_LOADED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = playlist;
				intent.putExtra(EXTRA_FILENAME, filename);
				intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcaster.sendBroadcast(intent);

			} else {
				// failed to load the playlist.
				intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_STATUS, status.name());
				intent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(intent);
			}
		}

		else if (ACTION_EXPAND.equals(action)) {
			// Expand the current playlist from resource ids.
			setStatus(PlaylistStatus.EXPANDING);

			Playlist expandedPlaylist = null;
			String uniqueId;
			int filesResId;
			int titlesResId;
			int descriptionsResId;
			int trackTypesResId;
			// Copied into a local so a concurrent setCurrentPlaylist cannot swap the input midway.
			Playlist inputPlaylist = currentPlaylist;
			if (inputPlaylist != null) {
				uniqueId = inputPlaylist.id;
				// Each id defaults to 0 when its extra is absent; getStringArray throws
				// Resources.NotFoundException for an unknown id, so all four extras are needed.
				filesResId = workIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titlesResId = workIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionsResId = workIntent
						.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypesResId = workIntent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = workIntent
						.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty test because "".equals(null) is false;
				// savePlaylist then rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && workIntent
						.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylist.id);
					return;
				} else if (inputPlaylist == null) {
					expandedPlaylist = null;
				} else {
					Resources resources = getResources();
					if (resources == null) {
						expandedPlaylist = null;
					} else {
						// The expander takes the input's id and title; author, image, description
						// and link are copied across below.
						expandTask = new PlaylistExpander(
								inputPlaylist.id,
								inputPlaylist.title);
						if (expandTask == null) {
							expandedPlaylist = null;
						} else {
							final String[] audioTracks = resources
									.getStringArray(filesResId);
							final String[] audioTrackTitles = resources
									.getStringArray(titlesResId);
							final String[] audioTrackDescriptions = resources
									.getStringArray(descriptionsResId);
							final String[] audioTrackTypes = resources
									.getStringArray(trackTypesResId);

							PlaylistExpander expander = expandTask;
							expander.author = inputPlaylist.author;
							expander.imageUrl = inputPlaylist.imageUrl;
							expander.description = inputPlaylist.description;
							expander.link = inputPlaylist.link;
							expandedPlaylist = expander.addTracks(audioTracks,
									audioTrackTitles, audioTrackDescriptions,
									audioTrackTypes).build();
						}
					}
				}

				// onStartCommand may call expandTask.cancel() while tracks are being added, in
				// which case the built playlist is dropped.
				if (expandTask != null) {
					if (expandTask.isCancelled()) {
						// Expanding has been cancelled by some other method so
						// obsolete.
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, uniqueId);
						return;
					}
				}
				Intent intent;
				if (expandedPlaylist != null) {

					// Order: status, AudioService, current playlist, broadcast, then the optional
					// save, which moves the status on to SAVING and then SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.playlistExpanded(expandedPlaylist);

					intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					intent.putExtra(EXTRA_PLAYLIST_ID,
							expandedPlaylist.id);
					broadcaster.sendBroadcast(intent);

					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}

				} else {
					// failed to expand the playlist.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, uniqueId);
				}

			} else {
				// Failed to load inputPlaylist
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}

		else if (ACTION_SAVE.equals(action)) {
			// Save the current playlist.
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever is current; a null playlist or null or empty filename ends in
			// ERROR_SAVING.
			final String filename = workIntent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		}

		else if (ACTION_CANCEL.equals(action)) {
			// Nothing to do. Handled in onStartCommand.
		}
	}

	// Cancel requests are handled here because onHandleIntent processes
	// queued intents one at a time.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel reaches a task the
		// worker is still running; the intent is still forwarded to super.
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loadTask != null) {
					loadTask.state = PlaylistLoader.LoadState.CANCELLED;
				}
				if (expandTask != null) {
					expandTask.cancel();
				}

				// Stopping leads to onDestroy, which checks the tasks again.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// May be called before worker thread has finished
		if (status != PlaylistStatus.SAVING && loadTask != null) {
			if (loadTask.isPending() || loadTask.isRunning()) {
				loadTask.state = PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if (expandTask != null) {
			if (expandTask.isPending() || expandTask.isRunning()) {
				expandTask.cancel();
			}
		}
		super.onDestroy();
	}
	/**
	 * A new PlaylistLoader wraps the playlist and writes it; the early return after the success
	 * broadcast skips the error path reached on IOException.
	 */
	private void savePlaylist(Playlist tosave, String filename) {

		if (tosave == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		loadTask = new PlaylistLoader(tosave);
		if (loadTask != null) {
			try {
				loadTask.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				// Everything saved OK.
				final Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Returns null on any failure, with the reason left in status. Example: max age 86,400,000 and
	 * a file modified 25 hours ago gives age 90,000,000, so STALE. A negative age, from a modified
	 * time in the future, is also STALE, and a max age of 0 or less skips the check.
	 */
	private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillisecs) {
		Playlist playlist;

		playlist = null;
		loadTask = new PlaylistLoader();
		if (loadTask != null) {
			try {
				// Read before loading so the time spent loading does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				// A cancelled loader returns null and leaves the status as it was; one that failed
				// without throwing is ERROR_LOADING.
				if (!loadTask.isCancelled()) {
					if (!loadTask.isFailed()) {
						long lastModified = loadTask.lastModified;
						long playlistAgeMillisecs = now - lastModified;
						if (maxPlaylistAgeMillisecs > 0) {
							if (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxPlaylistAgeMillisecs) {
								setStatus(PlaylistStatus.STALE);
								playlist = null;
							} else {
								playlist = loadTask.getPlaylist(this);
								setStatus(PlaylistStatus.FRESH);
								AudioService.playlistLoaded(playlist);
							}
						} else {
							// No age limit so load anyway;
							playlist = loadTask.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							AudioService.playlistLoaded(playlist);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Always carries the status name; filename and playlist id are added only when not null.
	 */
	private void broadcastError(String filename, String uniqueId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (uniqueId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, uniqueId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously on the worker thread, so readStatus sees the new value once
	 * setStatus returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {

		status = newStatus;

		// Save to prefs so UI can update progress.
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEdit = preferences.edit();
			if (prefsEdit != null) {
				prefsEdit.putString(PREFERENCE_STATUS, newStatus.name());
				prefsEdit.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN if the status was never written; valueOf throws IllegalArgumentException if
	 * the stored string names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				Audio358433_PlaylistManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences
					.contains(Audio358433_PlaylistManager.PREFERENCE_STATUS)) {
				playlistStatus = PlaylistStatus
						.valueOf(preferences.getString(
								Audio358433_PlaylistManager.PREFERENCE_STATUS,
								PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}
	
	/**
	 * EXPANDING counts as loading here, and isSaving also counts EXPANDING as saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status ==PlaylistStatus.EXPANDING;
	}


}
