package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358434's own callbacks and Audio358434_PlaylistManager.
 */
public class Audio358434 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows (its third line
	// is the year).
	String	trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath;
	boolean	trackInfoReady;
	// The file of the last track whose info could not be read.
	String	dialogText;

	static void access$3300(Audio358434 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358434 audio)
	{
		audio.itemName = audio.trackInfoTitle;
		audio.artist = audio.trackInfoArtist;
		audio.album = audio.trackInfoAlbum;
		audio.genre = audio.trackInfoYear;
		audio.description = audio.trackInfoComment;
		audio.itemExtra = audio.trackInfoPath;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358434 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358434 audio)
	{
		audio.prepareTrackInfoDialog();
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
		return new Audio358434$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358434$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358434$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358434$19(this);
	}
}
