/*
 * A listener for one item on Audio358431. Each result goes to handleItemResult with the captured
 * item. The file name is kept only for codes -1 and -3.
 */
package com.mivorio.dev710560.app826776;

/**
 * Forwards track info for the item captured at construction to the outer instance.
 */
final class Audio358431_ItemResultCallback implements TrackLoader.DialogListener {
	final Audio358431 outer;
	final AudioItem item;

	Audio358431_ItemResultCallback(Audio358431 outer, final AudioItem item2) {
		this.outer = outer;
		item = item2;
	}

	@Override
	public final void onResult(AudioResult response) {
		
		outer.handleItemResult(item, response);
	}

	@Override
	public final void onTrackFailed(String fileName, int error) {
		// Only codes -1 and -3 record the file name; any other code is ignored.
		switch (error) {
		case -1:
		case -3:
			outer.lastFailedFileName = fileName;
			break;
		default:
			break;
		}
	}

}
