/*
 * A listener for one AudioItem on Audio358429. Results go to handleItemResult together with the
 * captured item. Failures with code -3 or -1 store the file name in fileName.
 */
package com.mivorio.dev710560.app826776;

/**
 * Receives the load result for one AudioItem and hands it back to the activity.
 */
final class Audio358429_ItemResultCallback implements TrackLoader.DialogListener {
    final Audio358429 audio;
    final AudioItem item;

    Audio358429_ItemResultCallback(Audio358429 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onResult(AudioResult result) {
        audio.handleItemResult(item, result);
    }

    @Override
    public final void onTrackFailed(String loadFileName, int err) {
        // Only error codes -3 and -1 record the file name. Other failures are ignored here.
        if (err == -3 || err == -1) {
            // Each later failure with a matching code replaces the stored name.
            audio.fileName = loadFileName;
        }
    }
}
