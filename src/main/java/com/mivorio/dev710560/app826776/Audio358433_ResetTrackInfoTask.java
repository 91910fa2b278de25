/*
 * A Runnable for the no-details path. It closes dialog 3, resets and prepares the info dialog, and
 * fills the edit fields from the item's title and path with blanks for the rest. It then
 * refreshes, sets editDialogRequested and opens dialog 2.
 */
package com.mivorio.dev710560.app826776;

final class Audio358433_ResetTrackInfoTask  implements Runnable {
final AudioItem item;
final Audio358433 outer;
/**
 * run reads title and path only from the item captured here.
 */
Audio358433_ResetTrackInfoTask(Audio358433 audioActivity, AudioItem audioItem) {outer=audioActivity; item=audioItem;}
	  /**
	   * Fallback path: it opens the same edit dialog, but always with blank artist, album, genre
	   * and description.
	   */
	  public final void run() {
	      outer.removeDialog(3);

	      // Fall back to existing stored data.
	      outer.resetTrackInfo();
	      // Unlike the track-info path, prepareTrackInfoDialog runs before any field is set and before
	      // editDialogRequested.
	      outer.prepareTrackInfoDialog();
	      outer.editTrackTitle = item.title;
	      outer.editTrackArtist = "";
	      outer.editTrackAlbum = "";
	      outer.editTrackGenre = "";
	      outer.editTrackDescription = "";
	      // Note which track was selected
	      outer.editTrackId = item.path;

	      // refreshTrackInfo copies the edit fields into the inherited ones, so it must follow the
	      // six assignments above.
	      outer.refreshTrackInfo();

	      /* Present the edit track information dialog. */
	      outer.editDialogRequested = true;
	      outer.showDialog(2);
	  }	 
}
