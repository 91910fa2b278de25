/*
 * Runs playlist loading, expanding and saving as queued work, one intent at a time on the
 * IntentService worker thread, and reports each outcome by local broadcast. Callers start work
 * with intents and read results through static helpers. A loaded or expanded playlist is stored in
 * the static currentPlaylist before its broadcast goes out, so receivers can fetch it with
 * getCurrentPlaylist. Each status change is also written to SharedPreferences, so getStatus,
 * isLoading and isBusy work without a running instance. Cancel intents skip the queue in
 * onStartCommand and flag the loader and expander, which the worker thread checks once a load or
 * expand returns.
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

public class Audio358440_PlaylistManager extends IntentService
{
	private static final String	PREFS_NAME						= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager";
	private static final String	PLAYLIST_LOADED_BROADCAST		= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String	PLAYLIST_NOT_LOADED_BROADCAST	= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String	PLAYLIST_SAVED_BROADCAST		= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String	PLAYLIST_EXPANDED_BROADCAST		= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String	ERROR_BROADCAST					= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.broadcast.ERROR";
	private static final String	LOAD_ACTION						= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.action.LOAD";
	private static final String	EXPAND_ACTION					= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.action.EXPAND";
	private static final String	SAVE_ACTION						= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.action.SAVE";
	private static final String	CANCEL_ACTION					= "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.action.CANCEL";
	private static final String	FILENAME_EXTRA					= "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME";
	private static final String	FILES_RES_ID_EXTRA				= "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID";
	private static final String	TITLES_RES_ID_EXTRA				= "com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID";
	private static final String	DESCRIPTIONS_RES_ID_EXTRA		= "com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String	TRACK_TYPES_RES_ID_EXTRA		= "com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String	PLAYLIST_ID_EXTRA				= "com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID";
	private static final String	MAX_AGE_MILLISECS_EXTRA			= "com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String	SAVE_AFTER_EXPANDING_EXTRA		= "com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String	STATUS_EXTRA					= "com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS";
	/**
	 * 86,400,000 ms is 24 hours, used only when a LOAD intent has no max-age extra;
	 * createLoadIntent always supplies 0, so its intents never use this default.
	 */
	private static final long	DEFAULT_MAX_AGE_MILLISECS		= 86400000L;
	/**
	 * Key under which setStatus stores the enum constant's name.
	 */
	private static final String	STATUS_PREF						= "STATUS";
	private LocalBroadcastManager		broadcastManager;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the result outlives this service instance and can be read through
	 * getCurrentPlaylist after the service stops.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set on the worker thread and flagged as cancelled from onStartCommand or onDestroy on the
	 * main thread, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Set only in onStartCommand and read by the worker thread before and after each load or
	 * expand.
	 */
	private volatile boolean cancelled;

	public Audio358440_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audio358440_PlaylistManager");
	}

	// Builds an intent that loads a playlist, to be launched with
	// context.startService(Intent intent).  Listen for broadcast PLAYLIST_LOADED_BROADCAST, or
	// PLAYLIST_NOT_LOADED_BROADCAST.  After receiving PLAYLIST_LOADED_BROADCAST, the playlist can
	// be retrieved from a static accessor: Audio358440_PlaylistManager.getCurrentPlaylist().
	// A max age of 0 accepts the saved playlist no matter how old it is.
	static Intent createLoadIntent(final Context context, final String fileName)
	{
		Intent result = null;

		// The explicit component means startService delivers this intent to this service only.
		result = new Intent(LOAD_ACTION, null, context, Audio358440_PlaylistManager.class);
		if (result != null)
		{
			result.putExtra(FILENAME_EXTRA, fileName);
			result.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		}

		return result;
	}

	// Attempts to load a playlist. Returns null if it is stale or could not be read.
	private Playlist loadPlaylist(final String fileName, final long maxAgeMillisecs)
	{
		Playlist result = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
		{
			try
			{
				// The clock is read before loading, so the age is measured from when reading began
				// rather than from after a slow load.
				final long beforeLoadTime = System.currentTimeMillis();
				playlistLoader.load(this, fileName);

				// A cancelled header read sets no status here and returns null; a failed one sets
				// ERROR_LOADING.
				final boolean cancelledDuringLoad =  playlistLoader.isCancelled() || playlistLoader.isFailed();
				if (!cancelledDuringLoad)
				{
					final long headerAge = beforeLoadTime - playlistLoader.lastModified;

					// Example: with maxAge 86,400,000 and a file modified 90,000,000 ms before the
					// load started, headerAge exceeds maxAge and the result is STALE. A negative
					// age, meaning a modification time after the load started, also counts as
					// stale. A maxAge of 0 or less turns the check off.
					final boolean tooOld = (maxAgeMillisecs > 0) && ((headerAge < 0) || (headerAge > maxAgeMillisecs));
					if (!tooOld)
					{
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, before onHandleIntent stores it
						// as currentPlaylist and broadcasts it.
						AudioService.playlistLoaded(result);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistLoader.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	// Retrieves current status from preferences.
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			// Without a stored value the result stays UNKNOWN, as it does before any setStatus
			// call.
			if (prefs.contains(STATUS_PREF))
			{
				String statusName = prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException unless the stored text names a
				// PlaylistStatus constant; setStatus always stores a constant's name().
				result = PlaylistStatus.valueOf(statusName);
			}
		}

		return result;
	}

	// Prefix shared by the action and broadcast names of this service.
	public static String getPrefix()
	{
		// The extra keys use a different prefix without the Audio358440 segment, so this prefix
		// does not match them.
		return "com.mivorio.dev710560.app826776.Audio358440.PlaylistManager.";
	}

	// Public hook to set the current playlist.
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	// Saves the playlist to the specified file.
	private void savePlaylist(Playlist playlist, final String filename)
	{
		// A null or empty file name, or no playlist, fails without touching the file system.
		// Status is set before broadcastError because the error broadcast carries it.
		if ((playlist == null) || (filename == null) || ("".equals(filename)))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Storing the saving loader in the shared field means onDestroy finds it, but
			// onDestroy skips cancelling it while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
			{
				try
				{
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent intent = new Intent();
					intent.setAction(PLAYLIST_SAVED_BROADCAST);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(FILENAME_EXTRA, filename);
					// The broadcast goes out only after save returns without an exception, and it
					// carries the file name.
					broadcastManager.sendBroadcast(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	// Saves current status to prefs.
	private void setStatus(PlaylistStatus status)
	{
		// The in-memory field serves broadcasts from this instance; the preference copy serves the
		// static getStatus readers.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(STATUS_PREF, status.name());
				// commit writes synchronously, so a getStatus call made after this returns reads
				// the new value.
				editor.commit();
			}
		}
	}

	// Broadcast a playlist processing error.
	private void broadcastError(String fileName, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the current status, so every caller sets the failure status first.
		intent.putExtra(STATUS_EXTRA, status.name());
		if (fileName != null)
		{
			intent.putExtra(FILENAME_EXTRA, fileName);
		}
		if (playlistID != null)
		{
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistID);
		}
		broadcastManager.sendBroadcast(intent);
	}

	// Returns current playlist. This isn't valid until the playlist is actually loaded.
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts as loading, since expanding replaces the current playlist.
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isBusy(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		// SAVING and EXPANDING are the states that write the playlist; a plain LOADING does not
		// count as busy.
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// onCreate runs before onStartCommand and onHandleIntent, so the broadcast manager is
		// ready for every handler.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left alone so the file is not abandoned partway. A loader that is
		// still reading is stopped by setting its state directly.
		if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && (playlistLoader.isRunning() || playlistLoader.isPending()))
		{
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(FILENAME_EXTRA);
				// createLoadIntent always sets this extra to 0, so the default applies only to
				// intents that lack it.
				final long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, DEFAULT_MAX_AGE_MILLISECS);
				if ((fileName == null) || ("".equals(fileName)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
				else
				{
					final Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// && binds tighter than ||, so each object is tested for cancellation only
					// when it is non-null. The global cancelled flag alone is enough to report a
					// cancel.
					final boolean cancelledOrFinished =
						(cancelled || (playlistLoader != null) && playlistLoader.isCancelled() ||
									  (playlistExpander != null) && playlistExpander.isCancelled());
					if (cancelledOrFinished)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
					else if (playlist != null)
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_LOADED_BROADCAST);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast, so a receiver calling getCurrentPlaylist
						// sees this playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(FILENAME_EXTRA, fileName);
						broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					else
					{
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why no playlist came back.
						broadcastIntent.putExtra(STATUS_EXTRA, status.name());
						broadcastIntent.putExtra(FILENAME_EXTRA, fileName);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (EXPAND_ACTION.equals(action))
			{
				// Expands the current playlist with the track resources given in the intent.
				// A cancel request stops the expander from onStartCommand().
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so the rest of the step uses one playlist even though the static
				// field can be replaced.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expandedPlaylist = null;
				final String expandedID = originalPlaylist.id;
				// The four array IDs default to 0 when missing. getStringArray throws
				// Resources.NotFoundException for an ID that is not a string-array resource, so
				// callers must supply all four.
				final int filesID = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
				final int titlesID = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
				final int descriptionsID = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
				final int trackTypesID = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				// A null file name passes this test; savePlaylist later rejects it with
				// ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename)
									&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false));
				
				// check for interrupt here.
				if (cancelled)
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				}
				else if (originalPlaylist != null)
				{
					final Resources resources = getResources();
					if (resources != null)
					{
						// The expander starts from the original's id and title, and the lines
						// below copy the other metadata so the expanded playlist keeps it.
						playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
						if (playlistExpander != null)
						{
							final String files[] = resources.getStringArray(filesID);
							final String titles[] = resources.getStringArray(titlesID);
							final String descriptions[] = resources.getStringArray(descriptionsID);
							final String trackTypes[] = resources.getStringArray(trackTypesID);
							playlistExpander.author = originalPlaylist.author;
							playlistExpander.imageUrl = originalPlaylist.imageUrl;
							playlistExpander.description = originalPlaylist.description;
							playlistExpander.link = originalPlaylist.link;
							// The four arrays are passed in parallel, and the new playlist is
							// built in one call; cancellation is checked only after it returns.
							expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// check for interrupt here.
				if ((playlistExpander != null) && playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, expandedID);
				}
				else if (expandedPlaylist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist, before currentPlaylist is
					// switched to it.
					AudioService.playlistExpanded(expandedPlaylist);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_EXPANDED_BROADCAST);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Updated before the broadcast, for the same reason as in the load path.
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
					if (saveAfterExpanding)
					{
						// Saves the playlist just published; a failure here changes the status to
						// ERROR_SAVING, but the EXPANDED broadcast has already been sent.
						savePlaylist(expandedPlaylist, filename);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, expandedID);
				}
			}
			else if (SAVE_ACTION.equals(action))
			{
				// savePlaylist sets SAVING again when its inputs are valid. It replaces this with
				// ERROR_SAVING when no current playlist exists or the file name is empty.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				savePlaylist(currentPlaylist, filename);
			}
			else if (CANCEL_ACTION.equals(action))
			{
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	// Handles cancel requests right away instead of queueing them behind the work in progress.
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		if (intent != null)
		{
			// onStartCommand runs on the main thread as soon as the intent arrives, while
			// onHandleIntent may still be busy with an earlier intent on the worker thread.
			if (CANCEL_ACTION.equals(intent.getAction()))
			{
				cancelled = true;
				if (playlistLoader != null)
				{
					// Setting the state lets the worker's isCancelled check after the load see the
					// request.
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				// Stopping the service also runs onDestroy, which cancels anything still running
				// or pending.
				stopSelf();
			}
		}
		// The cancel intent still goes through the normal IntentService path; onHandleIntent
		// ignores CANCEL_ACTION.
		return super.onStartCommand(intent, flags, startId);
	}
}
