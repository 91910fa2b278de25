package com.mivorio.dev710560.app826776;

/**
 * Same menu setup as the details listener, but with artist, album, genre and description all
 * blank.
 */
final class Audio358431$18 implements Runnable {
	final Audio358431 outer;
	final AudioItem item;

	Audio358431$18(Audio358431 outer, final AudioItem item2) {
		this.outer = outer;
		item = item2;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		
		Audio358431.access$5300(outer);
		Audio358431.access$5500(outer);		
		outer.menuTitle = item.title;
		outer.menuArtist = "";
		outer.menuAlbum = "";
		outer.menuGenre = "";
		outer.menuDescription = "";
		outer.menuUrl = item.path;
		Audio358431.access$5100(outer);
		// Set only after all menu fields are filled, just before dialog 2 opens.
		outer.menuInfoReady = true;
		outer.showDialog(2);						
	}

}
