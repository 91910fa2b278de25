/*
 * A Runnable for the failure case. It changes no menu field or menuInfoReady and never opens
 * dialog 2.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audio358431_TrackInfoErrorTask implements Runnable {
	final Audio358431 outer;

	Audio358431_TrackInfoErrorTask(Audio358431 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
			.show();
	}

}
