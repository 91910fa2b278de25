/*
 * Listener holding an Audio358436 and one item; it receives the read track info and shows it in
 * dialog 2. Title and path come from the item, while artist, album and genre come from the info
 * when present. refreshTrackInfo runs only after every field is set.
 */
package com.mivorio.dev710560.app826776;

final class Audio358436_TrackInfoCallback
  implements TrackDetailsListener
{
  final Audio358436 activity;
  final AudioItem item;

  Audio358436_TrackInfoCallback(Audio358436 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackDetails(TrackInfo info)
  {
    // Dialog 3 is removed before dialog 2 is shown with the new details.
    this.activity.removeDialog(3);
    this.activity.resetTrackInfo();
    this.activity.detailsTitle = this.item.title;
    // Without track info, these fields are blanked so values from an earlier track are not shown.
    if (info != null)
    {
      this.activity.detailsArtist = info.artist;
      this.activity.detailsAlbum = info.album;
      this.activity.detailsGenre = info.genre;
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
    this.activity.refreshTrackInfo();
    this.activity.showTrackDetails = true;
    // Removing the cached dialog 2 makes onCreateDialog build it again from the new itemName and
    // text; otherwise showDialog(2) would reuse the earlier one.
    this.activity.prepareTrackInfoDialog();
    this.activity.showDialog(2);
  }
}
