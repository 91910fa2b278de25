package com.mivorio.dev710560.app826776;

/**
 * The screen run through Audio358433's own callbacks and Audio358433_PlaylistManager.
 */
public class Audio358433 extends Audio358440
{
	// What the callbacks set; access$5100 copies them into what dialog 2 shows.
	String	editTrackTitle, editTrackArtist, editTrackAlbum, editTrackGenre, editTrackDescription, editTrackId;
	boolean	editDialogRequested;
	// The file of the last track whose info could not be read.
	String	dialogChoice;

	static void access$3300(Audio358433 audio, AudioItem item, AudioResult result)
	{
		audio.handleItemResult(item, result);
	}

	static void access$5100(Audio358433 audio)
	{
		audio.itemName = audio.editTrackTitle;
		audio.artist = audio.editTrackArtist;
		audio.album = audio.editTrackAlbum;
		audio.genre = audio.editTrackGenre;
		audio.description = audio.editTrackDescription;
		audio.itemExtra = audio.editTrackId;
		audio.refreshTrackInfo();
	}

	static void access$5300(Audio358433 audio)
	{
		audio.resetTrackInfo();
	}

	static void access$5500(Audio358433 audio)
	{
		audio.prepareTrackInfoDialog();
	}

	@Override
	String managerPrefix()
	{
		return Audio358433_PlaylistManager.getActionPrefix();
	}

	@Override
	Class<?> managerClass()
	{
		return Audio358433_PlaylistManager.class;
	}

	@Override
	Playlist getCurrentPlaylist()
	{
		return Audio358433_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setCurrentPlaylist(Playlist playlist)
	{
		Audio358433_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	TrackLoader.DialogListener resultListener(AudioItem item)
	{
		return new Audio358433$16(this, item);
	}

	@Override
	TrackDetailsListener detailsListener(AudioItem item)
	{
		return new Audio358433$17(this, item);
	}

	@Override
	Runnable noDetailsTask(AudioItem item)
	{
		return new Audio358433$18(this, item);
	}

	@Override
	Runnable failureTask()
	{
		return new Audio358433$19(this);
	}
}
