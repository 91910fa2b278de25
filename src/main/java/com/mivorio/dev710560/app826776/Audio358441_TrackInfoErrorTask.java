/*
 * Runnable run when reading info for an Audio358441 item fails; it leaves the activity's details
 * fields exactly as they were.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
final class Audio358441_TrackInfoErrorTask implements Runnable {
	final Audio358441 audio;

	Audio358441_TrackInfoErrorTask(final Audio358441 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
