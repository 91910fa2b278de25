/*
 * A listener that receives fetched TrackInfo for one item and moves it into the Audio358432 track
 * fields. It then refreshes the inherited fields and opens dialog 2.
 */
package com.mivorio.dev710560.app826776;

/**
 * Fills the activity's track fields once details arrive, then shows dialog 2 in place of dialog 3.
 */
final class Audio358432_TrackInfoCallback implements TrackDetailsListener {
    final Audio358432 activity;
    final AudioItem item;

    Audio358432_TrackInfoCallback(Audio358432 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackDetails(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.resetTrackInfo();
        this.activity.trackTitle = this.item.title;
        // With no details, artist, album and genre become empty strings, not null. Title and
        // description always come from the item.
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // trackComment is blanked whatever trackInfo holds, so refreshTrackInfo copies an empty
        // string into description on this path.
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        this.activity.refreshTrackInfo();
        // showTrackInfo and every track field are set before prepareTrackInfoDialog and
        // showDialog(2) run.
        this.activity.showTrackInfo = true;
        this.activity.prepareTrackInfoDialog();
        this.activity.showDialog(2);
    }
}
