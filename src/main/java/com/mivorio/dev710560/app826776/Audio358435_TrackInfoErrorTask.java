/*
 * Runnable for a failed track-info read: it closes dialog 3 on the Audio358435 it holds and shows
 * a long toast instead of the details dialog.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358435_TrackInfoErrorTask
  implements Runnable
{
  final Audio358435 audio;

  Audio358435_TrackInfoErrorTask(Audio358435 audio)
  {
    this.audio = audio;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
