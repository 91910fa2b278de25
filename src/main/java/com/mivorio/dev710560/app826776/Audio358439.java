package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358439's own callbacks and Audio358439_PlaylistManager.
 */
public class Audio358439 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	detailsTitle, detailsArtist, detailsAlbum, detailsGenre, detailsComment, detailsDescription;
	boolean	detailsUpdated;
	// The file of the last track whose info could not be read.
	String	dialogText;

	static void access$3300(Audio358439 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358439 audio)
	{
		audio.itemName = audio.detailsTitle;
		audio.artist = audio.detailsArtist;
		audio.album = audio.detailsAlbum;
		audio.genre = audio.detailsGenre;
		audio.description = audio.detailsComment;
		audio.itemExtra = audio.detailsDescription;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358439 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358439 audio)
	{
		audio.prepareTrackInfoDialog();
	}

	@Override
	String managerPrefix()
	{
		return Audio358439_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358439_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358439_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358439_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358439$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358439$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358439$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358439$19(this);
	}
}
