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

    @Override // com.mivorio.dev710560.app826776.TrackLoader.DialogListener
    public final void onResult(AudioResult result) {
        this.activity.handleItemResult(this.item, result);
    }

    @Override // com.mivorio.dev710560.app826776.TrackLoader.DialogListener
    public final void onTrackFailed(String returnUrl, int returnCode) {
        // Only return codes -3 and -1 store the URL. Any other code leaves activity.returnUrl
        // unchanged.
        switch (returnCode) {
            case -3:
            case -1:
                this.activity.returnUrl = returnUrl;
                return;
            default:
                return;
        }
    }
}
