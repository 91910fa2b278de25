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
 * Loads, expands and saves playlists on a background worker thread.
 * <p>
 * Results are reported to the activity through local broadcasts.
 * </p>
 *
 * <ul>
 * <li>On success: Broadcast action "...PlaylistManager.broadcast.PLAYLIST_LOADED", "...PlaylistManager.broadcast.PLAYLIST_EXPANDED" or "...PlaylistManager.broadcast.PLAYLIST_SAVED" with the playlist id or filename as extra data.</li>
 * <li>On failure: Broadcast action "...PlaylistManager.broadcast.ERROR" with extra data item "...PlaylistManager.extra.STATUS".</li>
 * </ul><br />
 *
 */
public class Audio358427_PlaylistManager extends IntentService {

    private LocalBroadcastManager broadcaster;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader storage;
    /**
     * Set only by a cancel request and never cleared, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
	
    /**
     * Static so the playlist outlives the service instance. The activity reads it through
     * getCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;

	/**
	 * Builds an Intent for this service that requests loading the given playlist file without a maximum age.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio358427_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 accepts a saved file of any age. Without this extra, onHandleIntent
		// applies a one-day default.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return(intent);
	}
	
    /**
     * Only the FRESH path returns a playlist. STALE, NOT_FOUND and ERROR_LOADING return null. A
     * loader that reports failed sets ERROR_LOADING; one that reports cancelled also returns null
     * without changing the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
    	Playlist newPlaylist = null;
    	storage = new Playlist.PlaylistLoader();
    	if (storage != null) {
	    	try {
	    		// The time is taken before loading, so the age is measured from when the request
	    		// started.
	    		long loadStartTime = System.currentTimeMillis();
	            storage.load(this, filename);
	            if (storage.isCancelled() || storage.isFailed()) {
	            	if (storage.isFailed())
	            		setStatus(PlaylistStatus.ERROR_LOADING);
	            }
	            else {
	            	long fileAge = loadStartTime - storage.lastModified;
	            	// maxAge <= 0 disables the age check. Otherwise a file dated in the future
	            	// counts as stale. Example: maxAge 86400000 accepts a file modified up to 24
	            	// hours ago.
	            	if (maxAge <= 0 || (fileAge >= 0 && fileAge <= maxAge)) {
	            		newPlaylist = storage.getPlaylist(this);
	            		setStatus(PlaylistStatus.FRESH);
	            		AudioService.playlistLoaded(newPlaylist);
	            	}
	            	else { 
	            		setStatus(PlaylistStatus.STALE);
	            	}
	            }    				
	        }
	        catch (FileNotFoundException ex) {
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        }
	        catch (IOException ex) {
				ex.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
    	}
    	return newPlaylist;
    }
    
    /**
     * Returns the current status of the Intent service in the background.
     * <p>
     * The playlist status is set in shared preferences so that it can be
     * queried by the activity even when the intent service is not running.
     * </p>
     *
     * @param context The context variable to access the lower-level Android capabilities.
     * @return The status of the Intent service or Unknown.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (settings != null) {
            // With no stored value the result stays UNKNOWN. A stored value must be a
            // PlaylistStatus name, or valueOf throws IllegalArgumentException.
            if (settings.contains(PLAYLIST_MANAGER_KEY_STATUS))
                result = PlaylistStatus.valueOf(settings.getString(PLAYLIST_MANAGER_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    /**
     * Every action string is built from this prefix, so changing it changes what receivers must
     * filter on.
     */
    static public String getActionPrefix() { return "com.mivorio.dev710560.app826776.Audio358427.PlaylistManager."; }
    static final private String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev710560.app826776.Audio358427.PlaylistManager";
    static final private String PLAYLIST_MANAGER_KEY_STATUS = "STATUS";

    /**
     * An Intent action used in a intent to request that the specified filename be loaded as a playlist.
     */
    static final public String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * An Intent action used in a intent to request that the specified list of files, titles, descriptions, and tracks be expanded into a full playlist.
     */
    static final public String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    /**
     * An Intent action used in a intent to request that the current playlist be saved to the specified filename.
     */
    static final public String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    /**
     * An Intent action used in a intent to request that any currently running Intent service be cancelled.
     */
    static final public String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    static final public String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";
    static final public String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    static final public String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    static final public String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    static final public String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    static final public String EXTRA_FILENAME = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILENAME";
    static final public String EXTRA_PLAYLIST_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.PLAYLIST_ID";
    static final public String EXTRA_FILES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.FILES_RES_ID";
    static final public String EXTRA_TITLES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TITLES_RES_ID";
    static final public String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final public String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev710560.app826776.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final public String EXTRA_STATUS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.STATUS";
    static final public String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev710560.app826776.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final public String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev710560.app826776.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public Audio358427_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio358427_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A save in progress is left to finish; any other loader or expander work is cancelled.
        if (status != PlaylistStatus.SAVING) {
        	if (storage != null) {
        		if (storage.isPending() || storage.isRunning())
        			storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        	}
		}
        if (expander != null) {
	    	if (expander.isRunning() || expander.isPending())
	    		expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * The IntentService calls this method in its own worker thread for each queued Intent.
     * <p>
	 * Work is done in this worker thread so as to avoid blocking the UI thread.
     * </p>
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist newPlaylist = null;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
		        // With no max age extra, the limit is 86400000 ms (24 hours). createLoadIntent
		        // always sends 0 instead.
		        long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename fails before any loader is created.
                if (filename == null || "".equals(filename)) {
		            setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
		            return;
		        }
		        newPlaylist = loadPlaylist(filename, maxAge);
		        // Cancellation is checked after the load returns, so a cancel during loading drops
		        // the result instead of storing it.
		        if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
		            setStatus(PlaylistStatus.CANCELLED_LOADING);
		            broadcastError(filename, null);
		            return;
		        }
		        if (newPlaylist != null) {
		        	Intent broadcastIntent = new Intent();
		        	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		        	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        	// store it locally
		        	setCurrentPlaylist(newPlaylist);
		        	// broadcast it to the activity
		        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
		        	// The playlist is stored before this broadcast, so a receiver can fetch it
		        	// with getCurrentPlaylist.
		        	broadcaster.sendBroadcast(broadcastIntent);
		        }
                else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status left by loadPlaylist, such as STALE or NOT_FOUND, tells the
                    // receiver why nothing was loaded.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }
		    }
			else if (ACTION_EXPAND.equals(action)) {
	            setStatus(PlaylistStatus.EXPANDING);
    			Playlist newPlaylist = null;
		        Playlist playlist = getCurrentPlaylist();
	            String playlistId = playlist != null ? playlist.id : null;
	            // Expanding needs a playlist already held in currentPlaylist.
	            if (playlist == null) {
		            setStatus(PlaylistStatus.ERROR_EXPANDING);
		            broadcastError(null, null);
		            return;
		        }
		        // All four IDs must name string-array resources, because the default 0 names none.
		        int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        String savedFilename = intent.getStringExtra(EXTRA_FILENAME);
		        // A null filename still passes this test. savePlaylist later rejects it with
		        // ERROR_SAVING.
		        boolean savePlaylist = !"".equals(savedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		        // This check runs before expansion starts. A cancel during expansion is caught
		        // afterwards through the expander.
		        if (cancelled) {
		            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            broadcastError(null, playlist.id);
		            return;
		        }
		        else if (playlist != null) {
			        Resources resources = getResources();
			        if (resources != null) {
				        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
			            if (expander != null) {
				            final String[] files = resources.getStringArray(filesResID);
				            final String[] titles = resources.getStringArray(titlesResID);
				            final String[] descriptions = resources.getStringArray(descriptionsResID);
				            final String[] trackTypes = resources.getStringArray(trackTypesResID);
				            expander.imageUrl = playlist.imageUrl;
				            expander.author = playlist.author;
			                expander.link = playlist.link;
			                expander.description = playlist.description;
				            // Run the expansion in this current thread
				            // Further down we check afterwards if the user cancelled this expansion
				            newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			            }
			        }
		        }
		        if (expander != null && expander.isCancelled()) {
		            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            broadcastError(null,  playlistId);
		        }
		        else if (newPlaylist != null) {
		            setStatus(PlaylistStatus.EXPANDED);
		    		AudioService.playlistExpanded(newPlaylist);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // store it locally
                    setCurrentPlaylist(newPlaylist);
                    // broadcast it to the activity
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                    // The save runs on this same worker thread, after the expanded broadcast,
                    // using the new playlist.
                    if (savePlaylist)
                    	savePlaylist(newPlaylist, savedFilename);
		        }
		        else {
		            setStatus(PlaylistStatus.ERROR_EXPANDING);
		            broadcastError(null, playlistId);
		        }
		    }
			else if (ACTION_SAVE.equals(action)) {
	            // SAVING is set first so that onDestroy leaves the save running.
	            setStatus(PlaylistStatus.SAVING);
		        Playlist playlistToSave = getCurrentPlaylist();
		        savePlaylist(playlistToSave, intent.getStringExtra(EXTRA_FILENAME));
            }
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	// Cancel requests are handled here so that they take effect while another request is being processed.
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
    		this.cancelled = true;
	        if (storage != null)
	            storage.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
	        if (expander != null)
	            expander.cancel();
	        // After stopSelf, onDestroy again cancels any loader or expander work that has not
	        // finished.
	        stopSelf();
        }
		// The cancel intent is still queued, and onHandleIntent does nothing with ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

	// Save the current playlist to disk
	private void savePlaylist(Playlist playlistToSave, String savedFilename) {
        // A missing playlist or an empty filename reports ERROR_SAVING and writes nothing.
        if (playlistToSave == null || savedFilename == null || "".equals(savedFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(savedFilename,  null);
        	return;
        }
        
        setStatus(PlaylistStatus.SAVING);
        // This loader replaces any left from loading, so a later cancel request reaches the save.
        storage = new Playlist.PlaylistLoader(playlistToSave);
        if (storage == null)
        	return;
        
        try {
        	// SAVED and its broadcast follow only when save returns without an IOException.
        	storage.save(this, savedFilename);
        	
            // If we get here, it worked!
            setStatus(PlaylistStatus.SAVED);
            
	        Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcastIntent.putExtra(EXTRA_FILENAME, savedFilename);
	        broadcaster.sendBroadcast(broadcastIntent);
        }
        catch (IOException ex) {
			ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(savedFilename,  null);
        }
	}

    /**
     *
     * Saves the current status of the Intent service running in the background.
     * <p>
     * The playlist status is set in shared preferences so that it can be
     * queried by the activity even when the intent service is not running.
     * The preference keeps the last status set.
     * </p>
     *
     * @param status The status of the Intent service to save.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it, not the preference.
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MANAGER_KEY_STATUS, status.name());
                // commit writes synchronously, so the stored status is in place before the worker
                // thread continues.
                editor.commit();
            }
        }
    }
    
    /**
     * Reports the current status field, so setStatus must be called before each call here.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // broadcast it to the activity
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the current playlist if one is available.
     * <p>
     * After loading or expanding a playlist, this class sets the current playlist
     * to the resulting playlist.
     * </p>
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Indicates whether the playlist is being expanded.
     *
     * @param context The context variable to access the lower-level Android capabilities.
     * @return TRUE if expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Based on the last stored status, which stays unchanged if the process ends mid-task.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the playlist is being loaded or expanded.
     *
     * @param context The context variable to access the lower-level Android capabilities.
     * @return TRUE if loading or expanding a playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates whether the playlist is being saved or expanded.
     *
     * @param context The context variable to access the lower-level Android capabilities.
     * @return TRUE if saving or expanding a playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
}
