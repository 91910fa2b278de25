package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358429's own callbacks and Audio358429_PlaylistManager.
 */
public class Audio358429 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	trackId, notes, trackType;
	boolean	infoLoaded;
	// The file of the last track whose info could not be read.
	String	fileName;

	static void access$3300(Audio358429 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358429 audio)
	{
		audio.itemName = audio.trackId;
		audio.description = audio.notes;
		audio.itemExtra = audio.trackType;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358429 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358429 audio)
	{
		audio.prepareTrackInfoDialog();
	}

	@Override
	String managerPrefix()
	{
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
		return new Audio358429$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358429$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358429$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358429$19(this);
	}
}
