/*
 * Listener that closes dialog 3 on Audio358440 and fills the track info from the returned details
 * for one item: artist, album and genre come from the details or are blanked when none arrive.
 * Title and path always come from the item.
 */
package com.mivorio.dev710560.app826776;

final class TrackInfoCallback implements TrackDetailsListener {

	final Audio358440 audio;
	final AudioItem item;

	TrackInfoCallback(Audio358440 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackDetails(TrackInfo info) {
		// dialog 3 is the progress dialog, dialog 2 shows the track info
		audio.removeDialog(3);
		audio.resetTrackInfo();
		audio.itemName = item.title;
		if (null != info) {
			audio.artist = info.artist;
			audio.album = info.album;
			audio.genre = info.genre;
		} else {
			audio.artist = "";
			audio.album = "";
			audio.genre = "";
		}
		audio.description = "";
		audio.itemExtra = item.path;
		audio.refreshTrackInfo();
		audio.showTrackInfo = true;
		// Prepared after refreshTrackInfo, so the dialog is built from the values just set.
		audio.prepareTrackInfoDialog();
		audio.showDialog(2);
	}

}
