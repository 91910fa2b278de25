package com.mivorio.dev710560.app826776;

final class Audio358439$18 implements Runnable {
				final Audio358439 this$0;
				final AudioItem      val$item;

				Audio358439$18(Audio358439 audio358439, AudioItem audioitem) {
					this$0 = audio358439;
					val$item = audioitem;
				}

				@Override
				public final void run() {
					// Fallback that shows the details dialog with only the item's title and
					// description.
					this$0.removeDialog(3);
					Audio358439.access$5300(this$0);
					Audio358439.access$5500(this$0);
					this$0.detailsTitle = val$item.title;
					// These fields are blanked so that nothing from an earlier item is shown.
					this$0.detailsArtist = "";
					this$0.detailsAlbum = "";
					this$0.detailsGenre = "";
					this$0.detailsComment = "";
					this$0.detailsDescription = val$item.description;
					Audio358439.access$5100(this$0);
					this$0.detailsUpdated = true;
					this$0.showDialog(2);
				}
			}
