/*
 * Listener given to TrackLoader for one tapped item of an Audio358439 screen: onResult passes the
 * result on, and onTrackFailed records the file name in lastFailedFileName for two error codes.
 */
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
				public final void onTrackFailed(String fileName, int error) {
					// Only error codes -3 and -1 keep the file name
					if (error != -3 && error != -1) {
						// Any other code leaves lastFailedFileName as it was.
						return;
					} else {
						// A later failure with one of these codes overwrites the name, and nothing
						// here clears it.
						audio.lastFailedFileName = fileName;
						return;
					}
				}
			}
