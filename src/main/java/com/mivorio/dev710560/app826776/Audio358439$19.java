package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358439$19 implements Runnable {
				final Audio358439 this$0;

				Audio358439$19(Audio358439 audio358439) {
					this$0 = audio358439;
				}

				@Override
				public final void run() {
					// Only closes dialog 3 and shows the message. The details dialog is not
					// opened.
					this$0.removeDialog(3);
					Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
				}
			}
