/*
 * Listener that receives the track info read for one item and shows it in the details dialog 2 of
 * the Audio358435 it holds. Title and path always come from the item, while artist, album and
 * genre come from the info when there is any. Every field is set before refreshTrackInfo reads
 * them, and the dialog is shown last.
 */
package com.mivorio.dev710560.app826776;

final class Audio358435_TrackInfoCallback
  implements TrackDetailsListener
{
  final Audio358435 audio;
  final AudioItem item;

  Audio358435_TrackInfoCallback(Audio358435 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackInfo info)
  {
    // Dialog 3 is removed before the details dialog 2 is shown.
    this.audio.removeDialog(3);
    this.audio.resetTrackInfo();
    this.audio.detailTitle = this.item.title;

    // Without track info, artist, album and genre are cleared so values from an earlier track
    // never show.
    if (info != null)
    {
      this.audio.detailArtist = info.artist;
      this.audio.detailAlbum = info.album;
      this.audio.detailGenre = info.genre;
    }
    else
    {
      this.audio.detailArtist = "";
      this.audio.detailAlbum = "";
      this.audio.detailGenre = "";
    }
    // Cleared in both branches, since the info never supplies a comment.
    this.audio.detailComment = "";
    this.audio.detailPath = this.item.path;
    this.audio.refreshTrackInfo();
    // Set before showDialog(2).
    this.audio.showingTrackDetails = true;
    this.audio.prepareTrackInfoDialog();
    this.audio.showDialog(2);
  }
}
