/*
 * Fills the Audio358431 menu fields from the item and the fetched TrackInfo. It then refreshes the
 * inherited fields and opens dialog 2.
 */
package com.mivorio.dev710560.app826776;

/**
 * Dialog 3 is removed before the menu fields are filled and dialog 2 is shown.
 */
final class Audio358431_TrackInfoCallback implements TrackDetailsListener {
	final Audio358431 outer;
	final AudioItem item;

	Audio358431_TrackInfoCallback(Audio358431 outer, final AudioItem item2) {
		this.outer = outer;
		item = item2;
	}

	@Override
	public final void onTrackDetails(TrackInfo track) {
		outer.removeDialog(3);
		outer.resetTrackInfo();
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
		// menuUrl takes the item's path in both branches, so the value copied to itemExtra always
		// belongs to this item.
		outer.menuUrl = item.path;
		outer.refreshTrackInfo();
		// Set after every menu field is assigned and before dialog 2 is shown.
		outer.menuInfoReady = true;
		// prepareTrackInfoDialog runs after the refresh here, so it sees this item's values.
		outer.prepareTrackInfoDialog();
		outer.showDialog(2);
	}

}
