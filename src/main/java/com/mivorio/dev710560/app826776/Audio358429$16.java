package com.mivorio.dev710560.app826776;

/**
 * Receives the load result for one AudioItem and hands it back to the activity.
 */
final class Audio358429$16 implements TrackLoader.DialogListener {
    final Audio358429 this$0;
    final /* synthetic */ AudioItem val$item;

    Audio358429$16(Audio358429 audio, AudioItem audioItem) {
        this$0 = audio;
        val$item = audioItem;
    }

    @Override
    public final void onResult(AudioResult result) {
        Audio358429.access$3300(this$0, val$item, result);
    }

    @Override
    public final void onTrackFailed(String loadFileName, int err) {
        // Only error codes -3 and -1 record the file name. Other failures are ignored here.
        if (err == -3 || err == -1) {
            this$0.fileName = loadFileName;
        }
    }
}
