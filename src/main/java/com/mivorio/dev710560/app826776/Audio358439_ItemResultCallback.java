package com.mivorio.dev710560.app826776;

final class Audio358439_ItemResultCallback implements TrackLoader.DialogListener {
				final Audio358439 audio;
				final AudioItem      item;

				Audio358439_ItemResultCallback(Audio358439 audio, AudioItem audioItem) {
					this.audio = audio;
					item = audioItem;
				}

				@Override
				public final void onResult(AudioResult result) {
					// Result handling goes to the outer activity, together with the item captured
					// when this listener was created.
					audio.handleItemResult(item, result);
				}

				@Override
				public final void onTrackFailed(String s, int i) {
					// Only the neutral (-3) and positive (-1) buttons keep the text
					if (i != -3 && i != -1) {
						// Any other button leaves dialogText as it was.
						return;
					} else {
						audio.dialogText = s;
						return;
					}
				}
			}
