/*
 * A screen built on Audio358440 whose factory methods return Audio358435 callbacks, each bound to
 * one item. Its playlist calls go through static methods on Audio358435_PlaylistManager. The
 * callbacks fill the detail fields, and failed loads record their file in lastFailedFileName.
 * refreshTrackInfo copies detailTitle, detailArtist, detailAlbum, detailGenre, detailComment and
 * detailPath into itemName, artist, album, genre, description and itemExtra, then runs the base
 * refresh.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358435's own callbacks and Audio358435_PlaylistManager.
 */
public class Audio358435 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	detailTitle, detailArtist, detailAlbum, detailGenre, detailComment, detailPath;
	boolean	showingTrackDetails;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = detailTitle;
		artist = detailArtist;
		album = detailAlbum;
		genre = detailGenre;
		description = detailComment;
		itemExtra = detailPath;
		// Runs after all six copies, so the base refresh reads this track's values.
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		return Audio358435_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358435_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358435_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358435_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358435_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358435_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358435_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358435_TrackInfoErrorTask(this);
	}
}
