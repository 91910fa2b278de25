package com.mivorio.dev710560.app826776;

/**
 * Shows item info without fetched details. The fields are set as in the null-details case of the
 * listener.
 */
final class Audio358432$18 implements Runnable {
    final Audio358432 activity;
    final AudioItem item;

    Audio358432$18(Audio358432 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        Audio358432.access$5300(this.activity);
        Audio358432.access$5500(this.activity);
        this.activity.trackTitle = this.item.title;
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        Audio358432.access$5100(this.activity);
        this.activity.showTrackInfo = true;
        this.activity.showDialog(2);
    }
}
