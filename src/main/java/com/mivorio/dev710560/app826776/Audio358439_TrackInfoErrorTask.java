/*
 * Runnable run when reading track info for an Audio358439 item fails. It holds only the activity,
 * since nothing from the item is shown.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358439_TrackInfoErrorTask implements Runnable {
				final Audio358439 audio;

				Audio358439_TrackInfoErrorTask(Audio358439 audio) {
					this.audio = audio;
				}

				@Override
				public final void run() {
					// Only closes dialog 3 and shows the message. The details dialog is not
					// opened.
					audio.removeDialog(3);
					Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
				}
			}
