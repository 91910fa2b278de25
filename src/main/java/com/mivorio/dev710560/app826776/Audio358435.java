package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358435's own callbacks and Audio358435_PlaylistManager.
 */
public class Audio358435 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	detailTitle, detailArtist, detailAlbum, detailGenre, detailComment, detailPath;
	boolean	showingTrackDetails;
	// The file of the last track whose info could not be read.
	String	statusMessage;

	static void access$3300(Audio358435 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358435 audio)
	{
		audio.itemName = audio.detailTitle;
		audio.artist = audio.detailArtist;
		audio.album = audio.detailAlbum;
		audio.genre = audio.detailGenre;
		audio.description = audio.detailComment;
		audio.itemExtra = audio.detailPath;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358435 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358435 audio)
	{
		audio.prepareTrackInfoDialog();
	}

	@Override
	String managerPrefix()
	{
		return Audio358435_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358435_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358435_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358435_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358435$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358435$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358435$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358435$19(this);
	}
}
