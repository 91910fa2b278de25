/*
 * Listener given to TrackLoader for one tapped item of an Audio358441 screen: results go to
 * handleItemResult, and some failures update lastFailedFileName.
 */
package com.mivorio.dev710560.app826776;

// Implements DialogListener interface.
final class Audio358441_ItemResultCallback implements TrackLoader.DialogListener {
	/**
	 * Listener bound to one item; each result is passed on together with that item.
	 */
	final Audio358441	audio;
	final AudioItem		item;

	Audio358441_ItemResultCallback(final Audio358441 audio, final AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onResult(final AudioResult audioResult) {
		audio.handleItemResult(item, audioResult);
	}

	@Override
	public final void onTrackFailed(final String fileName, final int error) {
		// Only these two error codes remember the file.
		if (error != -3 && error != -1) {
			return;
		}
		// Codes -3 and -1 overwrite any earlier name; other codes return above and leave it
		// unchanged.
		audio.lastFailedFileName = fileName;
	}
}
