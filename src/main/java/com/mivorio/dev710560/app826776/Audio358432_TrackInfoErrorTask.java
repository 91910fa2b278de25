/*
 * A Runnable for the failure path. It removes dialog 3 and shows a long toast. No track field or
 * showTrackInfo changes.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

/**
 * Closes dialog 3 and tells the user the track info could not be fetched.
 */
final class Audio358432_TrackInfoErrorTask implements Runnable {
    final Audio358432 activity;

    Audio358432_TrackInfoErrorTask(Audio358432 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
