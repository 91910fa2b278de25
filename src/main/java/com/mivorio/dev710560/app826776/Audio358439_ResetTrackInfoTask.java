/*
 * Runnable on an Audio358439 screen for an item whose result carried no track info: it clears the
 * details and shows dialog 2 built from the item alone. Dialog 3 is removed and dialog 2 reset
 * before the fields are filled, refreshTrackInfo then builds the text, and showDialog(2) comes
 * last.
 */
package com.mivorio.dev710560.app826776;

final class Audio358439_ResetTrackInfoTask implements Runnable {
				final Audio358439 audio;
				final AudioItem      item;

				Audio358439_ResetTrackInfoTask(Audio358439 audio, AudioItem audioItem) {
					this.audio = audio;
					item = audioItem;
				}

				@Override
				public final void run() {
					// Fallback that shows the details dialog with only the item's title and
					// description.
					audio.removeDialog(3);
					audio.resetTrackInfo();
					audio.prepareTrackInfoDialog();
					audio.detailsTitle = item.title;
					// These fields are blanked so that nothing from an earlier item is shown.
					audio.detailsArtist = "";
					audio.detailsAlbum = "";
					audio.detailsGenre = "";
					audio.detailsComment = "";
					audio.detailsDescription = item.description;
					audio.refreshTrackInfo();
					audio.detailsUpdated = true;
					audio.showDialog(2);
				}
			}
