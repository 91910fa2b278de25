/*
 * A screen built on Audio358440 whose factory methods return Audio358431 callbacks, each bound to
 * one item. All its playlist calls go through static methods on Audio358431_PlaylistManager. The
 * callbacks fill the six menu fields and menuInfoReady, and a failed load stores its file in
 * lastFailedFileName. refreshTrackInfo copies the six menu fields into itemName, artist, album,
 * genre, description and itemExtra, then runs the base refresh.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358431's own callbacks and Audio358431_PlaylistManager.
 */
public class Audio358431 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	menuTitle, menuArtist, menuAlbum, menuGenre, menuDescription, menuUrl;
	boolean	menuInfoReady;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = menuTitle;
		artist = menuArtist;
		album = menuAlbum;
		genre = menuGenre;
		description = menuDescription;
		itemExtra = menuUrl;
		// Called after all six copies, so the base refresh reads this track's values.
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		return Audio358431_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358431_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358431_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358431_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358431_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358431_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358431_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358431_TrackInfoErrorTask(this);
	}
}
