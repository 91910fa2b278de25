/*
 * A Runnable for the no-details path on Audio358432. It closes dialog 3, resets and prepares the
 * info dialog, and fills title and description from the item. It sets showTrackInfo and shows
 * dialog 2.
 */
package com.mivorio.dev710560.app826776;

/**
 * Shows item info without fetched details. The fields are set as in the null-details case of the
 * listener.
 */
final class Audio358432_ResetTrackInfoTask implements Runnable {
    final Audio358432 activity;
    final AudioItem item;

    Audio358432_ResetTrackInfoTask(Audio358432 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        // prepareTrackInfoDialog is called here before the fields are set, the reverse of the
        // order in the details callback.
        this.activity.prepareTrackInfoDialog();
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.refreshTrackInfo();
        this.activity.showTrackInfo = true;
        this.activity.showDialog(2);
    }
}
