/*
 * Variant of the Audio358440 screen that uses Audio358439_PlaylistManager and its own callbacks.
 * Those callbacks fill the details fields from the item and the track info, then call
 * refreshTrackInfo, which copies them into the base class's fields so the base can join the
 * message of dialog 2.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358439's own callbacks and Audio358439_PlaylistManager.
 */
public class Audio358439 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsDescription;
	boolean	detailsUpdated;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = detailsTitle;
		artist = detailsArtist;
		album = detailsAlbum;
		genre = detailsGenre;
		description = detailsComment;
		// The extra line of the dialog is the item's description, since the callbacks set
		// detailsDescription from item.description.
		itemExtra = detailsDescription;
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		// The prefix comes from the manager itself here; onCreate builds its broadcast actions
		// from it, and managerIntent builds its service actions from it.
		return Audio358439_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358439_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358439_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358439_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358439_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358439_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358439_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358439_TrackInfoErrorTask(this);
	}
}
