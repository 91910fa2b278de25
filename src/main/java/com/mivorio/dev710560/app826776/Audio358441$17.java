package com.mivorio.dev710560.app826776;

// Implements TrackDetails Listener interface
final class Audio358441$17 implements TrackDetailsListener {
	/**
	 * Fills the details fields for one item and swaps dialog 3 for dialog 2.
	 */
	final Audio358441	audio;
	final AudioItem		item;

	Audio358441$17(final Audio358441 audio, final AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(final TrackInfo trackInfo) {
		audio.removeDialog(3);
		Audio358441.access$5300(audio);
		audio.detailsTitle = item.title;
		if (trackInfo != null) {
			audio.detailsArtist = trackInfo.artist;
			audio.detailsAlbum = trackInfo.album;
			audio.detailsGenre = trackInfo.genre;
		} else {
			// Cleared so values from an earlier track are not shown for this one.
			audio.detailsGenre = (audio.detailsArtist = audio.detailsAlbum = "");
		}
		audio.detailsComment = "";
		audio.detailsDescription = item.description;
		Audio358441.access$5100(audio);
		audio.detailsRequested = true;
		Audio358441.access$5500(audio);
		audio.showDialog(2);
	}
}
