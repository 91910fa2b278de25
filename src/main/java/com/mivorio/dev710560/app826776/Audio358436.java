/*
 * Variant of the Audio358440 screen that uses its own playlist manager and its own callback
 * objects, each built with this activity and, where needed, the tapped item. Those callbacks write
 * the details fields here and then call refreshTrackInfo, which copies them into the base class's
 * dialog fields before the base builds the message text.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358436's own callbacks and Audio358436_PlaylistManager.
 */
public class Audio358436 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsPath;
	boolean	showTrackDetails;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		// The title becomes the dialog title, the comment fills description and the path fills
		// itemExtra, so the base joins artist, album, genre, comment and path one per line.
		itemName = detailsTitle;
		artist = detailsArtist;
		album = detailsAlbum;
		genre = detailsGenre;
		description = detailsComment;
		itemExtra = detailsPath;
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		// Also the start of the broadcast actions onCreate listens for, e.g. this prefix followed
		// by broadcast.PLAYLIST_LOADED.
		return "com.mivorio.dev710560.app826776.Audio358436.PlaylistManager.";
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358436_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358436_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358436_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358436_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358436_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358436_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358436_TrackInfoErrorTask(this);
	}
}
