package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358427$19 implements Runnable {
    final Audio358427 this$0;

    Audio358427$19(Audio358427 audio) {
        this$0 = audio;
    }

    @Override
    public final void run() {
        // Dismisses dialog 3, then shows the failure message as a long toast (duration 1).
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
