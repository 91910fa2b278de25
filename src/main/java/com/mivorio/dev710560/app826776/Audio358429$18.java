package com.mivorio.dev710560.app826776;

/**
 * Used when no details arrive. The fields are reset to empty strings and dialog 2 is still shown.
 */
final class Audio358429$18 implements Runnable {
    final Audio358429 this$0;
    final /* synthetic */ AudioItem val$item;

    Audio358429$18(Audio358429 audio, AudioItem audioItem) {
        this$0 = audio;
        val$item = audioItem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audio358429.access$5300(this$0);
        // Unlike the details listener, access$5500 runs here before the fields change.
        Audio358429.access$5500(this$0);
        this$0.trackId = val$item.title;
        this$0.artist = "";
        this$0.album = "";
        this$0.genre = "";
        this$0.notes = "";
        this$0.trackType = val$item.trackType;
        Audio358429.access$5100(this$0);
        this$0.infoLoaded = true;
        this$0.showDialog(2);
    }
}
