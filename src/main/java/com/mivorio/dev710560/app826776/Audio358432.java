package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358432's own callbacks and Audio358432_PlaylistManager.
 */
public class Audio358432 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
	// The file of the last track whose info could not be read.
	String	returnUrl;

	static void access$3300(Audio358432 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358432 audio)
	{
		audio.itemName = audio.trackTitle;
		audio.artist = audio.trackArtist;
		audio.album = audio.trackAlbum;
		audio.genre = audio.trackGenre;
		audio.description = audio.trackComment;
		audio.itemExtra = audio.trackDescription;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358432 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358432 audio)
	{
		audio.prepareTrackInfoDialog();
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
		return new Audio358432$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358432$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358432$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358432$19(this);
	}
}
