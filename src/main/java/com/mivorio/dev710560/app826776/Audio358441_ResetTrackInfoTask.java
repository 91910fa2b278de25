/*
 * Runnable for an Audio358441 item whose result has no track info; it fills the activity's details
 * fields from the item and reopens dialog 2 with them.
 */
package com.mivorio.dev710560.app826776;

/**
 * Shows the details dialog with only the item's title and description, and empty artist, album and
 * genre.
 */
final class Audio358441_ResetTrackInfoTask implements Runnable {
	final Audio358441	audio;
	final AudioItem		item;

	Audio358441_ResetTrackInfoTask(final Audio358441 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.resetTrackInfo();
		audio.prepareTrackInfoDialog();
		audio.detailsTitle = item.title;
		// The chained assignment sets album, then artist, to empty, and then genre to the same
		// value.
		audio.detailsGenre = (audio.detailsArtist = audio.detailsAlbum = "");
		audio.detailsComment = "";
		audio.detailsDescription = item.description;
		audio.refreshTrackInfo();
		audio.detailsRequested = true;
		audio.showDialog(2);
	}
}
