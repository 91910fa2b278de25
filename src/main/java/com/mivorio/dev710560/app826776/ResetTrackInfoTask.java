/*
 * Runnable that closes dialog 3 on Audio358440, then shows dialog 2 with track info made only from
 * the item's title and path, blanking artist, album, genre and description.
 */
package com.mivorio.dev710560.app826776;

final class ResetTrackInfoTask implements Runnable {

	final Audio358440 audio;
	final AudioItem item;

	ResetTrackInfoTask(Audio358440 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		// dialog 3 is the progress dialog, dialog 2 shows the track info
		audio.removeDialog(3);
		audio.resetTrackInfo();
		// The dialog is prepared before the fields are set and refreshed, which is the reverse of
		// the order in TrackInfoCallback.
		audio.prepareTrackInfoDialog();
		audio.itemName = item.title;
		audio.artist = "";
		audio.album = "";
		audio.genre = "";
		audio.description = "";
		audio.itemExtra = item.path;
		audio.refreshTrackInfo();
		audio.showTrackInfo = true;
		audio.showDialog(2);
	}

}
