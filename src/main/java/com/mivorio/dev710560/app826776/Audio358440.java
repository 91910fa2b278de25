/*
 * Activity listing the current playlist's titles; it reaches a playlist manager service only
 * through intents and local broadcasts built from managerPrefix(). onCreate registers for three
 * broadcasts and sends LOAD, a NOT_LOADED reply leads to an EXPAND request, and LOADED or EXPANDED
 * fill the list. A tap opens dialog 3 and starts a TrackLoader, and the hook callbacks set the
 * shared dialog fields, call refreshTrackInfo and show dialog 2.
 */
package com.mivorio.dev710560.app826776;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * The app's screen: the current playlist's tracks, and a tapped track's info in dialog 2 (dialog 3
 * shows while it is read). The playlist comes from the saved file, or on the first run (or when the
 * file is stale) from the app's string arrays, expanded and saved by the playlist manager. The other
 * variants run this screen through their own callbacks and playlist manager by overriding the hooks
 * at the end.
 */
public class Audio358440 extends ListActivity
{
	/**
	 * Sent with both LOAD and EXPAND, so the expanded playlist is saved under the same name LOAD
	 * reads next time.
	 */
	private static final String	PLAYLIST_FILE	= "playlist";
	/**
	 * Extra keys are this prefix plus a name, e.g. prefix + FILENAME; unlike the actions, it does
	 * not change with managerPrefix().
	 */
	private static final String	EXTRA_PREFIX	= "com.mivorio.dev710560.app826776.PlaylistManager.extra.";

	// What dialog 2 shows; the callbacks set them.
	String	itemName;
	String	artist;
	String	album;
	String	genre;
	String	description;
	String	itemExtra;
	boolean	showTrackInfo;
	// The file of the last track whose info could not be read.
	String	errorFile;

	/**
	 * The joined message of dialog 2; it is null after resetTrackInfo until refreshTrackInfo
	 * builds it again.
	 */
	private String					trackInfo;
	/**
	 * Set from the current playlist when a loaded or expanded broadcast arrives, and list
	 * positions index into it.
	 */
	private List<AudioItem>			tracks;
	/**
	 * Holds titles in the same order as tracks, so a tapped position matches tracks.get(position).
	 */
	private ArrayAdapter<String>	titles;
	private final BroadcastReceiver	receiver	= new PlaylistReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		setListAdapter(titles);
		final IntentFilter filter = new IntentFilter();
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Actions are the manager prefix plus broadcast.NAME, so a variant with a different prefix
		// hears only its own manager.
		filter.addAction(managerPrefix() + "broadcast.PLAYLIST_LOADED");
		filter.addAction(managerPrefix() + "broadcast.PLAYLIST_EXPANDED");
		filter.addAction(managerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
		// Registered before LOAD is sent so the reply cannot arrive unheard; onDestroy unregisters
		// it.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// Without a max age the manager takes a saved playlist older than a day as stale.
		startService(managerIntent("LOAD").putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILE));
	}

	@Override
	protected void onDestroy()
	{
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		final AudioItem item = tracks.get(position);
		showDialog(3);
		// The loader receives the item, a fresh result listener bound to it and the failure task,
		// so each variant decides what every outcome does.
		new TrackLoader(item, resultListener(item), failureTask()).start();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Any id other than 3 builds the details dialog from itemName and trackInfo as they are at
		// creation time, and Android keeps that dialog, which is why prepareTrackInfoDialog
		// removes it before each showing.
		if (id == 3)
		{
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getText(R.string.reading_track_info));
			return progress;
		}
		return new AlertDialog.Builder(this).setTitle(itemName).setMessage(trackInfo)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	void handleItemResult(AudioItem item, AudioResult result)
	{
		// A result with info goes to the details listener; one without runs the fallback task that
		// shows only the item's own data.
		if (result.info != null)
		{
			detailsListener(item).onTrackDetails(result.info);
		}
		else
		{
			noDetailsTask(item).run();
		}
	}

	void resetTrackInfo()
	{
		// The callbacks call this first, before filling the fields for a new item.
		showTrackInfo = false;
		trackInfo = null;
	}

	// One line each for the tags, the description and the item's extra; the name is the title.
	void refreshTrackInfo()
	{
		// A null element is written as the text null. With artist A, album B, genre C, an empty
		// comment and path p, the text is A\nB\nC\n\np, where the empty line stands for the
		// comment.
		trackInfo = TextUtils.join("\n", new String[] { artist, album, genre, description, itemExtra });
	}

	// Dialog 2 is built again from the info when it is next shown.
	void prepareTrackInfoDialog()
	{
		removeDialog(2);
	}

	private Intent managerIntent(String action)
	{
		// The action is prefix + action. + name, e.g. prefix + action.LOAD, sent explicitly to
		// managerClass().
		return new Intent(managerPrefix() + "action." + action, null, this, managerClass());
	}

	private final class PlaylistReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only NOT_LOADED needs its own branch; LOADED and EXPANDED both mean the manager's
			// current playlist can be read.
			if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED"))
			{
				// The expanded playlist replaces this new one and is saved to the same file.
				setCurrentPlaylist(new Playlist(PLAYLIST_FILE, getString(R.string.app_name)));
				// Resource ids of the arrays are sent, not their contents.
				startService(managerIntent("EXPAND")
						.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files)
						.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles)
						.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
						.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
						.putExtra(EXTRA_PREFIX + "FILENAME", PLAYLIST_FILE)
						.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true));
				// Returns without touching the list, which is filled only when a loaded or
				// expanded broadcast arrives.
				return;
			}
			tracks = getCurrentPlaylist().tracks;
			// The list is rebuilt from scratch each time, so a repeated broadcast does not
			// duplicate titles.
			titles.clear();
			for (AudioItem track : tracks)
			{
				titles.add(track.title);
			}
		}
	}

	// The hooks through which a variant runs this screen.

	String managerPrefix()
	{
		return Audio358440_PlaylistManager.getPrefix();
	}

	Class<?> managerClass()
	{
		return Audio358440_PlaylistManager.class;
	}

	Playlist getCurrentPlaylist()
	{
		return Audio358440_PlaylistManager.getCurrentPlaylist();
	}

	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358440_PlaylistManager.setCurrentPlaylist(playlist);
	}

	/**
	 * A new listener is made per tap and bound to that item, so a late result still carries the
	 * item it was for.
	 */
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new ItemResultCallback(this, item);
	}

	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new TrackInfoCallback(this, item);
	}

	Runnable noDetailsTask(AudioItem item)
	{
		return new ResetTrackInfoTask(this, item);
	}

	Runnable failureTask()
	{
		return new TrackInfoErrorTask(this);
	}
}
