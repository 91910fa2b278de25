package com.mivorio.dev710560.app826776;

/**
 * Track details callback that fills the activity's edit fields for the chosen item and then opens
 * dialog 2.
 */
final class Audio358433$17 implements TrackDetailsListener {
final AudioItem item;
final Audio358433 outer;
Audio358433$17(Audio358433 audioActivity, AudioItem audioItem) {outer=audioActivity; item=audioItem;}

@Override
public final void onTrackDetails(TrackInfo trackInfo) {
	outer.removeDialog(3);

	Audio358433.access$5300(outer);
	// These fields are assigned after access$5300 runs, so their values are the ones in place for
	// access$5100 and the dialog.
	outer.editTrackTitle = item.title;

	// Copy the received data into the
	// member variables:
	if (trackInfo != null) {
		outer.editTrackArtist = trackInfo.artist;
		outer.editTrackAlbum = trackInfo.album;
		outer.editTrackGenre = trackInfo.genre;
	}
	else {
		outer.editTrackArtist = "";
		outer.editTrackAlbum = "";
		outer.editTrackGenre = "";
	}
	// The description is cleared in both branches.
	outer.editTrackDescription = "";
	// Note which track was selected
	outer.editTrackId = item.path;

	Audio358433.access$5100(outer);

	/* Present the edit track information dialog. */
	outer.editDialogRequested = true;
	// Here access$5500 runs after the fields are set and editDialogRequested is true.
	Audio358433.access$5500(outer);
	outer.showDialog(2);
}
}
