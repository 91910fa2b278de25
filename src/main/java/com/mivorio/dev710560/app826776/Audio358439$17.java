package com.mivorio.dev710560.app826776;

final class Audio358439$17 implements TrackDetailsListener {
				final Audio358439 this$0;
				final AudioItem      val$item;

				Audio358439$17(Audio358439 audio358439, AudioItem audioitem) {
					this$0 = audio358439;
					val$item = audioitem;
				}

				@Override
				public final void onTrackDetails(TrackInfo trackinfo) {
					this$0.removeDialog(3);
					Audio358439.access$5300(this$0);
					this$0.detailsTitle = val$item.title;
					// Without track info, artist, album and genre become empty strings rather than
					// null.
					if (trackinfo != null)
						this$0.detailsArtist = trackinfo.artist;
					else
						this$0.detailsArtist = "";
					if (trackinfo != null)
						this$0.detailsAlbum = trackinfo.album;
					else
						this$0.detailsAlbum = "";
					if (trackinfo != null)
						this$0.detailsGenre = trackinfo.genre;
					else
						this$0.detailsGenre = "";
					// The comment is always cleared. The title and description come from the item,
					// not from trackinfo.
					this$0.detailsComment = "";
					this$0.detailsDescription = val$item.description;
					Audio358439.access$5100(this$0);
					// The flag is set before showDialog(2) so the dialog is built from the updated
					// fields.
					this$0.detailsUpdated = true;
					Audio358439.access$5500(this$0);
					this$0.showDialog(2);
				}
			}
