package com.mivorio.dev710560.app826776;

final class Audio358436$17
  implements TrackDetailsListener
{
  final Audio358436 activity;
  final AudioItem item;

  Audio358436$17(Audio358436 paramAudio358436, AudioItem paramAudioItem)
  {
    this.activity = paramAudio358436;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackDetails(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown with the new details.
    this.activity.removeDialog(3);
    Audio358436.access$5300(this.activity);
    this.activity.detailsTitle = this.item.title;
    // Without track info, these fields are blanked so values from an earlier track are not shown.
    if (paramTrackInfo != null)
    {
      this.activity.detailsArtist = paramTrackInfo.artist;
      this.activity.detailsAlbum = paramTrackInfo.album;
      this.activity.detailsGenre = paramTrackInfo.genre;
    }
    else
    {
      this.activity.detailsArtist = "";
      this.activity.detailsAlbum = "";
      this.activity.detailsGenre = "";
    }
    // The comment is always cleared, whether or not track info was found.
    this.activity.detailsComment = "";
    this.activity.detailsPath = this.item.path;
    Audio358436.access$5100(this.activity);
    this.activity.showTrackDetails = true;
    Audio358436.access$5500(this.activity);
    this.activity.showDialog(2);
  }
}
