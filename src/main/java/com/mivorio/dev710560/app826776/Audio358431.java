package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358431's own callbacks and Audio358431_PlaylistManager.
 */
public class Audio358431 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	menuTitle, menuArtist, menuAlbum, menuGenre, menuDescription, menuUrl;
	boolean	menuInfoReady;
	// The file of the last track whose info could not be read.
	String	trackInfoErrorMessage;

	static void access$3300(Audio358431 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358431 audio)
	{
		audio.itemName = audio.menuTitle;
		audio.artist = audio.menuArtist;
		audio.album = audio.menuAlbum;
		audio.genre = audio.menuGenre;
		audio.description = audio.menuDescription;
		audio.itemExtra = audio.menuUrl;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358431 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358431 audio)
	{
		audio.prepareTrackInfoDialog();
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
		return new Audio358431$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358431$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358431$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358431$19(this);
	}
}
