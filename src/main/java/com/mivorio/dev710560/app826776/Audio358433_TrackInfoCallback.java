/*
 * A listener for fetched details on Audio358433. It closes dialog 3, resets the info, and fills
 * the edit fields from the item and trackInfo. It then refreshes, prepares and shows dialog 2.
 */
package com.mivorio.dev710560.app826776;

/**
 * Track details callback that fills the activity's edit fields for the chosen item and then opens
 * dialog 2.
 */
final class Audio358433_TrackInfoCallback implements TrackDetailsListener {
final AudioItem item;
final Audio358433 outer;
Audio358433_TrackInfoCallback(Audio358433 audioActivity, AudioItem audioItem) {outer=audioActivity; item=audioItem;}

@Override
public final void onTrackDetails(TrackInfo trackInfo) {
	outer.removeDialog(3);

	outer.resetTrackInfo();
	// These fields are assigned after resetTrackInfo runs, so their values are the ones in place for
	// refreshTrackInfo and the dialog.
	outer.editTrackTitle = item.title;

	// Copy the received data into the
	// member variables:
	if (trackInfo != null) {
		// The three values are copied exactly as trackInfo holds them, so a null value inside
		// trackInfo stays null.
		outer.editTrackArtist = trackInfo.artist;
		outer.editTrackAlbum = trackInfo.album;
		outer.editTrackGenre = trackInfo.genre;
	}
	else {
		// A null trackInfo gives empty strings, and the dialog is still built and shown.
		outer.editTrackArtist = "";
		outer.editTrackAlbum = "";
		outer.editTrackGenre = "";
	}
	// The description is cleared in both branches.
	outer.editTrackDescription = "";
	// Note which track was selected
	outer.editTrackId = item.path;

	outer.refreshTrackInfo();

	/* Present the edit track information dialog. */
	outer.editDialogRequested = true;
	// Here prepareTrackInfoDialog runs after the fields are set and editDialogRequested is true.
	outer.prepareTrackInfoDialog();
	outer.showDialog(2);
}
}
