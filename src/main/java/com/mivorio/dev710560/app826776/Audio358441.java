/*
 * Variant of the Audio358440 screen backed by Audio358441_PlaylistManager, whose playlist
 * accessors are getLoadedPlaylist and setLoadedPlaylist. Its callbacks fill the details fields,
 * and refreshTrackInfo copies them into the base fields, with the item's description as the extra
 * line, before the base joins the text.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358441's own callbacks and Audio358441_PlaylistManager.
 */
public class Audio358441 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsDescription;
	boolean	detailsRequested;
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
		itemExtra = detailsDescription;
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		return Audio358441_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358441_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		// The base receiver reads tracks through this hook after a loaded or expanded broadcast,
		// and uses setCurrentPlaylist on NOT_LOADED.
		return Audio358441_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358441_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358441_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358441_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358441_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358441_TrackInfoErrorTask(this);
	}
}
