/*
 * A screen built on Audio358440 whose playlist access goes through static methods on
 * Audio358432_PlaylistManager. Its factory methods return Audio358432 callbacks bound to one item.
 * The callbacks fill the track fields and set showTrackInfo, and failed loads record their file in
 * lastFailedFileName. refreshTrackInfo copies trackTitle, trackArtist, trackAlbum, trackGenre,
 * trackComment and trackDescription into itemName, artist, album, genre, description and
 * itemExtra, then runs the base refresh.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358432's own callbacks and Audio358432_PlaylistManager.
 */
public class Audio358432 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = trackTitle;
		artist = trackArtist;
		album = trackAlbum;
		genre = trackGenre;
		description = trackComment;
		itemExtra = trackDescription;
		// The base refresh follows the copies, so trackDescription is already in itemExtra when it
		// runs.
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		return Audio358432_PlaylistManager.getPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358432_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358432_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358432_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358432_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358432_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358432_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358432_TrackInfoErrorTask(this);
	}
}
