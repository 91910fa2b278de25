/*
 * A listener for one item on Audio358432. It hands each result, with the item it was built for, to
 * handleItemResult. It records the failing file name for codes -3 and -1.
 */
package com.mivorio.dev710560.app826776;

/**
 * Passes dialog results for one item back to the activity.
 */
final class Audio358432_ItemResultCallback implements TrackLoader.DialogListener {
    final Audio358432 activity;
    final AudioItem item;

    Audio358432_ItemResultCallback(Audio358432 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(AudioResult result) {
        this.activity.handleItemResult(this.item, result);
    }

    @Override
    public final void onTrackFailed(String fileName, int error) {
        // Only error codes -3 and -1 store the file name. Any other code leaves
        // activity.lastFailedFileName unchanged.
        switch (error) {
            case -3:
            case -1:
                this.activity.lastFailedFileName = fileName;
                // Both branches return at once. No other state on the activity changes on failure.
                return;
            default:
                return;
        }
    }
}
