package com.mivorio.dev710560.app826776;

final class Audio358435$17
  implements TrackDetailsListener
{
  final Audio358435 this$0;
  final AudioItem val$a;

  Audio358435$17(Audio358435 paramAudio, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void onTrackDetails(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before the details dialog 2 is shown.
    this.this$0.removeDialog(3);
    Audio358435.access$5300(this.this$0);
    this.this$0.detailTitle = this.val$a.title;

    // Without track info, artist, album and genre are cleared so values from an earlier track
    // never show.
    if (paramTrackInfo != null)
    {
      this.this$0.detailArtist = paramTrackInfo.artist;
      this.this$0.detailAlbum = paramTrackInfo.album;
      this.this$0.detailGenre = paramTrackInfo.genre;
    }
    else
    {
      this.this$0.detailArtist = "";
      this.this$0.detailAlbum = "";
      this.this$0.detailGenre = "";
    }
    this.this$0.detailComment = "";
    this.this$0.detailPath = this.val$a.path;
    Audio358435.access$5100(this.this$0);
    // Set before showDialog(2).
    this.this$0.showingTrackDetails = true;
    Audio358435.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
