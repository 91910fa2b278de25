/*
 * Listener on an Audio358441 screen that receives one item's track info, sets the details fields
 * from the item and the info, rebuilds the text and reopens dialog 2.
 */
package com.mivorio.dev710560.app826776;

// Implements TrackDetails Listener interface
final class Audio358441_TrackInfoCallback implements TrackDetailsListener {
	/**
	 * Fills the details fields for one item and swaps dialog 3 for dialog 2.
	 */
	final Audio358441	audio;
	final AudioItem		item;

	Audio358441_TrackInfoCallback(final Audio358441 audio, final AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.resetTrackInfo();
		audio.detailsTitle = item.title;
		if (trackInfo != null) {
			audio.detailsArtist = trackInfo.artist;
			audio.detailsAlbum = trackInfo.album;
			audio.detailsGenre = trackInfo.genre;
		} else {
			// Cleared so values from an earlier track are not shown for this one.
			audio.detailsGenre = (audio.detailsArtist = audio.detailsAlbum = "");
		}
		// Cleared in both branches, while the description comes from the item.
		audio.detailsComment = "";
		audio.detailsDescription = item.description;
		audio.refreshTrackInfo();
		audio.detailsRequested = true;
		// Drops the cached dialog 2 so onCreateDialog builds it with the new title and text.
		audio.prepareTrackInfoDialog();
		audio.showDialog(2);
	}
}
