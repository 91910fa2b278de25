/*
 * A Runnable for the failure path on Audio358434. No trackInfo field or trackInfoReady changes,
 * and dialog 2 is not opened.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358434_TrackInfoErrorTask implements Runnable {
	
	Audio358434_TrackInfoErrorTask(Audio358434 owner) {
		activity = owner;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		// Dialog 3 is dismissed before the toast.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audio358434 activity;
}
