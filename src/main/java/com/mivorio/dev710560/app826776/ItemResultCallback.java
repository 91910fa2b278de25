/*
 * Forwards a TrackLoader dialog result for one item to Audio358440.handleItemResult; a failure
 * with code -3 or -1 stores the folder in errorFile.
 */
package com.mivorio.dev710560.app826776;

final class ItemResultCallback implements TrackLoader.DialogListener {

	final Audio358440 audio;
	final AudioItem item;

	ItemResultCallback(Audio358440 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onResult(AudioResult result) {
		audio.handleItemResult(item, result);
	}

	@Override
	public final void onTrackFailed(String folder, int result) {
		if (result == -3 || result == -1) {
			audio.errorFile = folder;
		}
	}

}
