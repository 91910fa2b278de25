/*
 * A screen built on Audio358440 that supplies its own playlist manager and four callback objects,
 * each made for one item. The base class gets these objects from the factory methods below. Each
 * object keeps this instance and writes track values, infoLoaded or fileName back into it.
 * refreshTrackInfo then copies trackId, notes and trackType into itemName, description and
 * itemExtra.
 */
package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358427's own callbacks and Audio358427_PlaylistManager.
 */
public class Audio358427 extends Audio358440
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
		// The base refresh runs after the three copies, so it works on this track's values.
		super.refreshTrackInfo();
	}

	@Override
	String managerPrefix()
	{
		// All playlist access below goes through static methods on Audio358427_PlaylistManager, so
		// this screen keeps no playlist field of its own.
		return Audio358427_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358427_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358427_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358427_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358427_ItemResultCallback(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358427_TrackInfoCallback(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358427_ResetTrackInfoTask(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358427_TrackInfoErrorTask(this);
	}
}
