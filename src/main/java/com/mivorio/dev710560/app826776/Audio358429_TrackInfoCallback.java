/*
 * Moves fetched TrackInfo for one item into the Audio358429 screen and opens dialog 2. Title and
 * type come from the item, artist, album and genre come from info, and notes is always empty.
 */
package com.mivorio.dev710560.app826776;

final class Audio358429_TrackInfoCallback implements TrackDetailsListener {
    final Audio358429 audio;
    final AudioItem item;

    Audio358429_TrackInfoCallback(Audio358429 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void onTrackDetails(TrackInfo info) {
        // Dialog 3 is removed before the details are applied. Dialog 2 is shown last, after every
        // field is set.
        audio.removeDialog(3);
        audio.resetTrackInfo();
        audio.trackId = item.title;
        // When info is null, the dialog still opens, with empty strings for artist, album and
        // genre.
        if (info != null) {
            audio.artist = info.artist;
            audio.album = info.album;
            audio.genre = info.genre;
        } else {
            audio.artist = "";
            audio.album = "";
            audio.genre = "";
        }
        audio.notes = "";
        audio.trackType = item.trackType;
        audio.refreshTrackInfo();
        audio.infoLoaded = true;
        // This call comes after every field and infoLoaded are set, the reverse of the order in
        // the no-details task.
        audio.prepareTrackInfoDialog();
        audio.showDialog(2);
    }
}
