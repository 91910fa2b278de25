package com.mivorio.dev710560.app826776;

final class Audio358439$16 implements TrackLoader.DialogListener {
				final Audio358439 this$0;
				final AudioItem      val$item;

				Audio358439$16(Audio358439 audio358439, AudioItem audioitem) {
					this$0 = audio358439;
					val$item = audioitem;
				}

				@Override
				public final void onResult(AudioResult audioresult) {
					// Result handling goes to the outer activity, together with the item captured
					// when this listener was created.
					Audio358439.access$3300(this$0, val$item, audioresult);
				}

				@Override
				public final void onTrackFailed(String s, int i) {
					// Only the neutral (-3) and positive (-1) buttons keep the text
					if (i != -3 && i != -1) {
						// Any other button leaves dialogText as it was.
						return;
					} else {
						this$0.dialogText = s;
						return;
					}
				}
			}
