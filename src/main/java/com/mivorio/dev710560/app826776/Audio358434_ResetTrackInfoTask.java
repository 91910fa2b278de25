/*
 * A Runnable for the no-details path on Audio358434. It closes dialog 3, resets and prepares the
 * info dialog, and sets title and path from the item. It then refreshes, sets trackInfoReady and
 * opens dialog 2.
 */
package com.mivorio.dev710560.app826776;

final class Audio358434_ResetTrackInfoTask implements Runnable {
	
	Audio358434_ResetTrackInfoTask(Audio358434 owner, AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void run() {
		// Dialog 2 is dropped before the fields are set, and showDialog builds it again from them. Only
		// title and path are filled and the other fields are blank, so the details dialog still opens.
		activity.removeDialog(3);
		activity.resetTrackInfo();
		// This call comes before the fields are set; the details callback makes it after.
		activity.prepareTrackInfoDialog();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoComment = "";
		activity.trackInfoPath = item.path;
		activity.refreshTrackInfo();
		activity.trackInfoReady = true;
		activity.showDialog(2);
	}

	final Audio358434 activity;
	final AudioItem item;
}
