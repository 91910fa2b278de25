/*
 * A screen built on Audio358440 whose factory methods return Audio358429 callbacks, each bound to
 * one item. Its playlist calls go to static methods on Audio358429_PlaylistManager. The callbacks
 * write trackId, notes, trackType, the inherited artist, album and genre, infoLoaded or fileName
 * into this instance. refreshTrackInfo then copies the three local fields into itemName,
 * description and itemExtra before the base refresh.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358429's own callbacks and Audio358429_PlaylistManager.
 */
public class Audio358429 extends Audio358440
{
	// What the callbacks set; refreshTrackInfo copies them into what dialog 2 shows.
	String	trackId, notes, trackType;
	boolean	infoLoaded;
	// The file of the last track whose info could not be read.
	String	fileName;

	@Override
	void refreshTrackInfo()
	{
		itemName = trackId;
		description = notes;
		itemExtra = trackType;
		// The base refresh must come last so it reads the values copied just above.
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		// This screen holds no playlist itself; every lookup and update goes through the manager's
		// static methods.
		return Audio358429_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358429_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358429_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358429_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358429_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358429_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358429_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358429_TrackInfoErrorTask(this);
	}
}
