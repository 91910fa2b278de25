/*
 * A listener for one item on Audio358434. Results go to handleItemResult with the captured item.
 * Codes -3 and -1 store the failing file name.
 */
package com.mivorio.dev710560.app826776;

final class Audio358434_ItemResultCallback implements TrackLoader.DialogListener {
	
	Audio358434_ItemResultCallback(Audio358434 owner, AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void onResult(AudioResult result) {
		activity.handleItemResult(item, result);
	}

	@Override
	public final void onTrackFailed(String fileName, int error) {
		// Any error code but -3 and -1 leaves lastFailedFileName unchanged.
		switch (error) {
		case -3:
		case -1:
			activity.lastFailedFileName = fileName;
			break;
		}
	}

	final Audio358434 activity;
	final AudioItem item;
}
