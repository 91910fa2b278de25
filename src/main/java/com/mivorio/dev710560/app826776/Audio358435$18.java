package com.mivorio.dev710560.app826776;

final class Audio358435$18
  implements Runnable
{
  final Audio358435 this$0;
  final AudioItem val$a;

  Audio358435$18(Audio358435 paramAudio, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void run()
  {
    // Shows the details dialog with only title and path. Every other field is cleared so values
    // from an earlier track never show.
    this.this$0.removeDialog(3);
    Audio358435.access$5300(this.this$0);
    Audio358435.access$5500(this.this$0);
    this.this$0.detailTitle = this.val$a.title;
    this.this$0.detailArtist = "";
    this.this$0.detailAlbum = "";
    this.this$0.detailGenre = "";
    this.this$0.detailComment = "";
    this.this$0.detailPath = this.val$a.path;
    Audio358435.access$5100(this.this$0);
    this.this$0.showingTrackDetails = true;
    this.this$0.showDialog(2);
  }
}
