/*
 * Runnable that, for one audio item, closes dialog 3 and opens the details dialog 2 with only the
 * item's title and path, working entirely through the fields and methods of the Audio358435 it
 * holds. Order matters: every detail field is set before refreshTrackInfo reads them, and
 * showDialog(2) comes last.
 */
package com.mivorio.dev710560.app826776;

final class Audio358435_ResetTrackInfoTask
  implements Runnable
{
  final Audio358435 audio;
  final AudioItem item;

  Audio358435_ResetTrackInfoTask(Audio358435 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // Shows the details dialog with only title and path. Every other field is cleared so values
    // from an earlier track never show.
    this.audio.removeDialog(3);
    this.audio.resetTrackInfo();
    this.audio.prepareTrackInfoDialog();
    this.audio.detailTitle = this.item.title;
    this.audio.detailArtist = "";
    this.audio.detailAlbum = "";
    this.audio.detailGenre = "";
    this.audio.detailComment = "";
    this.audio.detailPath = this.item.path;
    this.audio.refreshTrackInfo();
    this.audio.showingTrackDetails = true;
    this.audio.showDialog(2);
  }
}
