package com.mivorio.dev710560.app826776;

/**
 * Dialog 3 is removed before the menu fields are filled and dialog 2 is shown.
 */
final class Audio358431$17 implements TrackDetailsListener {
	final Audio358431 outer;
	final AudioItem item;

	Audio358431$17(Audio358431 outer, final AudioItem item2) {
		this.outer = outer;
		item = item2;
	}

	@Override
	public final void onTrackDetails(TrackInfo track) {
		outer.removeDialog(3);
		Audio358431.access$5300(outer);
		outer.menuTitle = item.title;
		// A null track leaves artist, album and genre as empty strings rather than null.
		if (track != null) {
			outer.menuArtist = track.artist;
			outer.menuAlbum = track.album;
			outer.menuGenre = track.genre;
		} else {
			outer.menuArtist = "";
			outer.menuAlbum = "";
			outer.menuGenre = "";
		}
		outer.menuDescription = "";
		outer.menuUrl = item.path;
		Audio358431.access$5100(outer);
		// Set after every menu field is assigned and before dialog 2 is shown.
		outer.menuInfoReady = true;
		Audio358431.access$5500(outer);
		outer.showDialog(2);
	}

}
