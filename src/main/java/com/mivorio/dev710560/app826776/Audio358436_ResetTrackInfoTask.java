/*
 * Runnable holding an Audio358436 and one item; it fills the activity's details fields from the
 * item alone and opens dialog 2. The fields must be set before refreshTrackInfo, which copies them
 * and rebuilds the text, and the flag is set before the dialog is shown.
 */
package com.mivorio.dev710560.app826776;

final class Audio358436_ResetTrackInfoTask
  implements Runnable
{
  final Audio358436 activity;
  final AudioItem item;

  Audio358436_ResetTrackInfoTask(Audio358436 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  /**
   * This is the fallback when no track info is read: it shows only the title and path, with every
   * other field blank, through the same dialog 2.
   */
  @Override
  public final void run()
  {
    // Closes the progress dialog 3 that the list tap opened.
    this.activity.removeDialog(3);
    this.activity.resetTrackInfo();
    this.activity.prepareTrackInfoDialog();
    this.activity.detailsTitle = this.item.title;
    this.activity.detailsArtist = "";
    this.activity.detailsAlbum = "";
    this.activity.detailsGenre = "";
    this.activity.detailsComment = "";
    this.activity.detailsPath = this.item.path;
    this.activity.refreshTrackInfo();
    this.activity.showTrackDetails = true;
    this.activity.showDialog(2);
  }
}
