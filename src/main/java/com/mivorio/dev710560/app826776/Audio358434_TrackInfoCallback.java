/*
 * A listener that applies fetched TrackInfo for one item to Audio358434, taking trackInfo.year for
 * the year field. It then refreshes the inherited fields, prepares dialog 2 and shows it.
 */
package com.mivorio.dev710560.app826776;

final class Audio358434_TrackInfoCallback implements TrackDetailsListener {
	
	Audio358434_TrackInfoCallback(Audio358434 owner, AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void onTrackDetails(TrackInfo trackInfo) {
		// Dialog 3 is dismissed first. Dialog 2 is shown only after all trackInfo fields are set
		// and trackInfoReady is true.
		activity.removeDialog(3);
		activity.resetTrackInfo();
		activity.trackInfoTitle = item.title;
		// With null trackInfo, artist, album and year are blank, but the dialog is still shown
		// with title and path.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The comment field is always cleared, so refreshTrackInfo copies an empty string into
		// description.
		activity.trackInfoComment = "";
		activity.trackInfoPath = item.path;
		activity.refreshTrackInfo();
		activity.trackInfoReady = true;
		activity.prepareTrackInfoDialog();
		activity.showDialog(2);
	}

	final Audio358434 activity;
	final AudioItem item;
}
