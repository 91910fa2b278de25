/*
 * Runnable that closes dialog 3 on Audio358440 and shows a long toast saying the track info could
 * not be fetched.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audio358440 audio;

	TrackInfoErrorTask(Audio358440 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// dialog 3 is the progress dialog
		audio.removeDialog(3);
		Toast.makeText(audio,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
