package com.mivorio.dev710560.app826776;

final class Audio358433$18  implements Runnable {
final AudioItem item;
final Audio358433 outer;
Audio358433$18(Audio358433 audioActivity, AudioItem audioItem) {outer=audioActivity; item=audioItem;}
	  /**
	   * Fallback path: it opens the same edit dialog, but always with blank artist, album, genre
	   * and description.
	   */
	  public final void run() {
	      outer.removeDialog(3);

	      // Fall back to existing stored data.
	      Audio358433.access$5300(outer);
	      // Unlike the track-info path, access$5500 runs before any field is set and before
	      // editDialogRequested.
	      Audio358433.access$5500(outer);
	      outer.editTrackTitle = item.title;
	      outer.editTrackArtist = "";
	      outer.editTrackAlbum = "";
	      outer.editTrackGenre = "";
	      outer.editTrackDescription = "";
	      // Note which track was selected
	      outer.editTrackId = item.path;

	      Audio358433.access$5100(outer);

	      /* Present the edit track information dialog. */
	      outer.editDialogRequested = true;
	      outer.showDialog(2);
	  }	 
}
