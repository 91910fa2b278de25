/*
 * A screen built on Audio358440 whose callbacks fill editable track fields. Its factory methods
 * return Audio358433 callbacks bound to one item. Playlist calls go to static methods on
 * Audio358433_PlaylistManager. refreshTrackInfo copies editTrackTitle, editTrackArtist,
 * editTrackAlbum, editTrackGenre, editTrackDescription and editTrackId into itemName, artist,
 * album, genre, description and itemExtra before the base refresh. The callbacks also set
 * editDialogRequested and lastFailedFileName.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358433's own callbacks and Audio358433_PlaylistManager.
 */
public class Audio358433 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	editTrackTitle, editTrackArtist, editTrackAlbum, editTrackGenre, editTrackDescription, editTrackId;
	boolean	editDialogRequested;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = editTrackTitle;
		artist = editTrackArtist;
		album = editTrackAlbum;
		genre = editTrackGenre;
		description = editTrackDescription;
		// Both callbacks set editTrackId to the item's path, so itemExtra receives that path.
		itemExtra = editTrackId;
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		return Audio358433_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358433_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358433_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358433_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358433_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358433_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358433_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358433_TrackInfoErrorTask(this);
	}
}
