package com.mivorio.dev710560.app826776;

final class Audio358436$18
  implements Runnable
{
  final Audio358436 activity;
  final AudioItem item;

  Audio358436$18(Audio358436 paramAudio358436, AudioItem paramAudioItem)
  {
    this.activity = paramAudio358436;
    this.item = paramAudioItem;
  }

  /**
   * This is the fallback when no track info is read: it shows only the title and path, with every
   * other field blank, through the same dialog 2.
   */
  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    Audio358436.access$5300(this.activity);
    Audio358436.access$5500(this.activity);
    this.activity.detailsTitle = this.item.title;
    this.activity.detailsArtist = "";
    this.activity.detailsAlbum = "";
    this.activity.detailsGenre = "";
    this.activity.detailsComment = "";
    this.activity.detailsPath = this.item.path;
    Audio358436.access$5100(this.activity);
    this.activity.showTrackDetails = true;
    this.activity.showDialog(2);
  }
}
