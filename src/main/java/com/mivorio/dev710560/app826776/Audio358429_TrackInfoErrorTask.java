/*
 * A Runnable for the failure case on Audio358429. No track field or flag changes, and dialog 2 is
 * not opened.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358429_TrackInfoErrorTask implements Runnable {
    final Audio358429 audio;

    Audio358429_TrackInfoErrorTask(Audio358429 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3, then shows the failure message as a long toast.
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
