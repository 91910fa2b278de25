package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358441's own callbacks and Audio358441_PlaylistManager.
 */
public class Audio358441 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsDescription;
	boolean	detailsRequested;
	// The file of the last track whose info could not be read.
	String	lastFailedFileName;

	static void access$3300(Audio358441 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358441 audio)
	{
		audio.itemName = audio.detailsTitle;
		audio.artist = audio.detailsArtist;
		audio.album = audio.detailsAlbum;
		audio.genre = audio.detailsGenre;
		audio.description = audio.detailsComment;
		audio.itemExtra = audio.detailsDescription;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358441 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358441 audio)
	{
		audio.prepareTrackInfoDialog();
	}

	@Override
	String managerPrefix()
	{
		return Audio358441_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358441_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358441_PlaylistManager.getLoadedPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358441_PlaylistManager.setLoadedPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358441$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358441$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358441$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358441$19(this);
	}
}
