/*
 * A screen built on Audio358440 whose callbacks fill the trackInfo fields, with trackInfoYear
 * where other screens keep a genre. Its factory methods return Audio358434 callbacks bound to one
 * item. Playlist calls go through static methods on Audio358434_PlaylistManager. refreshTrackInfo
 * copies the six fields into itemName, artist, album, genre, description and itemExtra, so the
 * inherited genre receives the year, then runs the base refresh.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358434's own callbacks and Audio358434_PlaylistManager.
 */
public class Audio358434 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows (its third line
	// is the year).
	String	trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath;
	/**
	 * Both callbacks set this flag to true just before dialog 2 opens.
	 */
	boolean	trackInfoReady;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = trackInfoTitle;
		artist = trackInfoArtist;
		album = trackInfoAlbum;
		genre = trackInfoYear;
		description = trackInfoComment;
		itemExtra = trackInfoPath;
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		return Audio358434_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358434_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358434_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358434_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358434_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358434_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358434_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358434_TrackInfoErrorTask(this);
	}
}
