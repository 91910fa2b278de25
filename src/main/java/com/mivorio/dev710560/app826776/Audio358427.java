package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358427's own callbacks and Audio358427_PlaylistManager.
 */
public class Audio358427 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	trackId, notes, trackType;
	boolean	infoLoaded;
	// The file of the last track whose info could not be read.
	String	fileName;

	static void access$3300(Audio358427 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358427 audio)
	{
		audio.itemName = audio.trackId;
		audio.description = audio.notes;
		audio.itemExtra = audio.trackType;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358427 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358427 audio)
	{
		audio.prepareTrackInfoDialog();
	}

	@Override
	String managerPrefix()
	{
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
		return new Audio358427$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358427$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358427$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358427$19(this);
	}
}
