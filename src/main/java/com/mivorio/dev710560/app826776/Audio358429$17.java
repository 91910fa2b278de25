package com.mivorio.dev710560.app826776;

final class Audio358429$17 implements TrackDetailsListener {
    final Audio358429 this$0;
    final /* synthetic */ AudioItem val$item;

    Audio358429$17(Audio358429 audio, AudioItem audioItem) {
        this$0 = audio;
        val$item = audioItem;
    }

    @Override
    public final void onTrackDetails(TrackInfo info) {
        // Dialog 3 is removed before the details are applied. Dialog 2 is shown last, after every
        // field is set.
        this$0.removeDialog(3);
        Audio358429.access$5300(this$0);
        this$0.trackId = val$item.title;
        if (info != null) {
            this$0.artist = info.artist;
            this$0.album = info.album;
            this$0.genre = info.genre;
        } else {
            this$0.artist = "";
            this$0.album = "";
            this$0.genre = "";
        }
        this$0.notes = "";
        this$0.trackType = val$item.trackType;
        Audio358429.access$5100(this$0);
        this$0.infoLoaded = true;
        Audio358429.access$5500(this$0);
        this$0.showDialog(2);
    }
}
