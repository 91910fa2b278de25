/*
 * A Runnable for the path with no details. It closes dialog 3, resets and prepares the info
 * dialog, and fills title and type from the item.
 */
package com.mivorio.dev710560.app826776;

/**
 * Used when no details arrive. The fields are reset to empty strings and dialog 2 is still shown.
 */
final class Audio358427_ResetTrackInfoTask implements Runnable {
    final Audio358427 audio;
    final AudioItem item;

    Audio358427_ResetTrackInfoTask(Audio358427 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.resetTrackInfo();
        // Unlike the details listener, prepareTrackInfoDialog runs here before the fields change.
        audio.prepareTrackInfoDialog();
        audio.trackId = item.title;
        audio.artist = "";
        audio.album = "";
        audio.genre = "";
        audio.notes = "";
        audio.trackType = item.trackType;
        audio.refreshTrackInfo();
        // infoLoaded is set after refreshTrackInfo and before showDialog(2), so it is already true
        // when dialog 2 opens on this path.
        audio.infoLoaded = true;
        audio.showDialog(2);
    }
}
