/*
 * A Runnable for the no-details path. It closes dialog 3, then resets and prepares the info
 * dialog. It then fills menuTitle and menuUrl from the item.
 */
package com.mivorio.dev710560.app826776;

/**
 * Same menu setup as the details listener, but with artist, album, genre and description all
 * blank.
 */
final class Audio358431_ResetTrackInfoTask implements Runnable {
	final Audio358431 outer;
	final AudioItem item;

	Audio358431_ResetTrackInfoTask(Audio358431 outer, final AudioItem item2) {
		this.outer = outer;
		item = item2;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		
		outer.resetTrackInfo();
		// prepareTrackInfoDialog runs here before any menu field is set. The details callback
		// calls it after.
		outer.prepareTrackInfoDialog();		
		outer.menuTitle = item.title;
		outer.menuArtist = "";
		outer.menuAlbum = "";
		outer.menuGenre = "";
		outer.menuDescription = "";
		outer.menuUrl = item.path;
		outer.refreshTrackInfo();
		// Set only after all menu fields are filled, just before dialog 2 opens.
		outer.menuInfoReady = true;
		outer.showDialog(2);						
	}

}
