/*
 * An IntentService that loads, expands and saves a playlist on its worker thread. It stores each
 * step's status in shared preferences and reports results through local broadcasts. Loads read a
 * file through Playlist.PlaylistLoader, check the file's age and publish the result as the static
 * current playlist. Expands rebuild that playlist from four resource string arrays through
 * Playlist.PlaylistExpander and can go on to save it. Saves write the current playlist to a file.
 * Cancel intents are handled in onStartCommand before queuing, so the worker's later checks turn
 * the outcome into a CANCELLED status.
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

public class Audio358435_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name below is this prefix plus a suffix, while the extra keys use
	 * a different prefix.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev710560.app826776.Audio358435.PlaylistManager.";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String EXTRA_FILENAME = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * These are sent through LocalBroadcastManager. PLAYLIST_NOT_LOADED and ERROR carry the status
	 * name under EXTRA_STATUS, and the others carry the filename, the playlist id or both.
	 */
	static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/**
	 * Names the preferences file where updateStatus stores the status under the key STATUS, so the
	 * static helpers can read it without a service instance.
	 */
	private static final String PREFS = "com.mivorio.dev710560.app826776.Audio358435.PlaylistManager";
	private static final String STATUS = "STATUS";
	
	/**
	 * These are volatile because onStartCommand and onDestroy cancel these tasks on the main
	 * thread while onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader fileTask;
	private volatile Playlist.PlaylistExpander expandTask;
	private volatile boolean cancelled;
	/**
	 * Mirrors the stored preference. broadcastError and the not-loaded broadcast read it to report
	 * why a request ended.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
	
	/**
	 * This is static, so it is shared by every service instance and by callers. Load and expand
	 * replace it, and expand and save read it.
	 */
	private static Playlist currentPlaylist;
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio358435_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Returns a playlist only when the read succeeded and passed the age check. Every other path
	 * returns null, and the status set here tells onHandleIntent why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loaded = null;
		fileTask = new Playlist.PlaylistLoader();
		if (fileTask != null) {
			try {
				// The time is taken before the read, so the age is measured from when the request
				// started, not from when the read finished.
				long now = System.currentTimeMillis();
				fileTask.load(this, filename);
				// A cancelled or failed read throws nothing and returns null. A cancelled one
				// leaves the status as it was; a failed one is ERROR_LOADING.
				if (!fileTask.isCancelled() && !fileTask.isFailed()) {
					// For example, with the one-day default of 86400000 ms, a file last modified
					// 90000000 ms before now gives an age above the maximum, so it is STALE. A
					// file dated in the future gives a negative age and is also STALE.
					long ageMillisecs = now - fileTask.lastModified;
					// With a positive max age, a playlist that is older than the max age
					// (or has a negative age) is treated as stale and null is returned.
					if (maxAgeMillisecs <= 0 || ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs) {
						// Playlist was loaded successfully.
						loaded = fileTask.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
						AudioService.playlistLoaded(loaded);
					} else {
						// Playlist is too old.
						updateStatus(PlaylistStatus.STALE);
						loaded = null;
					}
				} else if (fileTask.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This must come before the IOException catch because FileNotFoundException is a
				// subclass; otherwise a missing file would be reported as ERROR_LOADING.
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. Values are written only through name() in
	 * updateStatus, so valueOf matches them as long as the enum names stay the same.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * EXPANDING counts as writing here and as loading in isLoading.
	 */
	static boolean isWriting(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * A max age of 0 turns off the staleness check, unlike the one-day default onHandleIntent uses
	 * when the extra is missing.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio358435_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING with an
	 * error broadcast, as does an IOException. Only a completed save sets SAVED and broadcasts
	 * PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before writing so that onDestroy leaves this fileTask running instead
			// of cancelling it.
			updateStatus(PlaylistStatus.SAVING);
			// Write the playlist file.
			fileTask = new Playlist.PlaylistLoader(playlist);
			if (fileTask != null) {
				try {
					fileTask.save(this, filename);
					saved = true;
					updateStatus(PlaylistStatus.SAVED);
					// Broadcast playlist save success.
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
			}
		}
		if (!saved) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * IntentService needs this no-argument constructor, and the name is used for its worker
	 * thread.
	 */
	public Audio358435_PlaylistManager() {
		super("Audio358435_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
        // This is created here so it exists before onHandleIntent sends any broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Stop any pending or running file task unless a save is in progress.
		if (status != PlaylistStatus.SAVING) {
			// Only a pending or running load task is cancelled, by setting its state directly. A
			// task that has already finished is left alone.
			if (fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
				fileTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		// Cancel any expand task that is pending or running.
		if (expandTask != null && (expandTask.isPending() || expandTask.isRunning())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		// Store status in preferences.
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The reason is the current status field. The filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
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
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);
					// The result is discarded if the cancel flag is set or either task is
					// cancelled. An expand task left cancelled by an earlier request also counts.
					if (!cancelled && (fileTask == null || !fileTask.isCancelled()) && (expandTask == null || !expandTask.isCancelled())) {
						if (loaded != null) {
							// Broadcast playlist loaded
							Intent result = new Intent();
							result.setAction(ACTION_PLAYLIST_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is set before broadcasting, so receivers that
							// call getCurrentPlaylist see the new one.
							currentPlaylist = loaded;
							result.putExtra(EXTRA_FILENAME, filename);
							result.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
							broadcastManager.sendBroadcast(result);
						} else {
							// Broadcast playlist not loaded
							Intent result = new Intent();
							result.setAction(ACTION_PLAYLIST_NOT_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
							result.putExtra(EXTRA_STATUS, status.name());
							result.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(result);
						}
					} else {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A missing or empty filename fails at once with ERROR_LOADING, without
					// reading anything.
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expanded = null;
					// A missing extra yields 0, which is not a valid resource ID, so
					// getStringArray on it would throw.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. With the flag set, savePlaylist then
					// rejects it and the status ends as ERROR_SAVING after the expand succeeded.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrives before expansion starts ends the request here, before
					// any resource is read.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the current playlist's id and title, copies
							// its other metadata, adds tracks from the four arrays, and then
							// build() produces the new playlist.
							expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expandTask != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								Playlist.PlaylistExpander expander = expandTask;
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.link = playlist.link;
								expander.imageUrl = playlist.imageUrl;
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation is checked after build(), so a cancel during expansion throws
					// away the expanded playlist.
					if (expandTask != null && expandTask.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						AudioService.playlistExpanded(expanded);
						// Broadcast playlist expanded
						Intent result = new Intent();
						result.setAction(ACTION_PLAYLIST_EXPANDED);
						result.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is replaced before the optional save, so the status
						// goes EXPANDED and then to SAVED or ERROR_SAVING.
						currentPlaylist = expanded;
						result.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(result);
						if (saveAfterExpanding) {
							// Write the playlist file.
							savePlaylist(expanded, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here before savePlaylist reads the static playlist. A null
				// playlist still ends as ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do since onStartCommand already processed.
			}
		}
	}
	
	/**
	 * This runs on the main thread as soon as an intent arrives, so a cancel takes effect while
	 * the worker is still busy. The cancel intent is still passed to super and queued, where
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Process the cancel intent immediately.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (fileTask != null) {
				fileTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			if (expandTask != null) {
				expandTask.cancel();
			}
			stopSelf();
		}	
		return super.onStartCommand(intent, flags, startId);
	}
	
}
