/*
 * Listener on an Audio358439 screen that receives the track info for one item and shows it in
 * dialog 2. Three separate null checks pick artist, album and genre, so a null info yields three
 * empty strings. Fields are filled before refreshTrackInfo, and prepareTrackInfoDialog drops the
 * old dialog 2 so the new text is shown.
 */
package com.mivorio.dev710560.app826776;

final class Audio358439_TrackInfoCallback implements TrackDetailsListener {
				final Audio358439 audio;
				final AudioItem      item;

				Audio358439_TrackInfoCallback(Audio358439 audio, AudioItem audioItem) {
					this.audio = audio;
					item = audioItem;
				}

				@Override
				public final void onTrackDetails(TrackInfo trackInfo) {
					// Closes the progress dialog opened by the list tap.
					audio.removeDialog(3);
					audio.resetTrackInfo();
					audio.detailsTitle = item.title;
					// Without track info, artist, album and genre become empty strings rather than
					// null.
					if (trackInfo != null)
						audio.detailsArtist = trackInfo.artist;
					else
						audio.detailsArtist = "";
					if (trackInfo != null)
						audio.detailsAlbum = trackInfo.album;
					else
						audio.detailsAlbum = "";
					if (trackInfo != null)
						audio.detailsGenre = trackInfo.genre;
					else
						audio.detailsGenre = "";
					// The comment is always cleared. The title and description come from the item,
					// not from trackInfo.
					audio.detailsComment = "";
					audio.detailsDescription = item.description;
					audio.refreshTrackInfo();
					// The flag is set before showDialog(2) so the dialog is built from the updated
					// fields.
					audio.detailsUpdated = true;
					audio.prepareTrackInfoDialog();
					audio.showDialog(2);
				}
			}
