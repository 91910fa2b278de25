/*
 * Runnable for a failed track-info read on an Audio358436 screen: it only closes the progress
 * dialog 3 and shows a long toast, leaving the details fields unchanged and dialog 2 closed.
 */
package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358436_TrackInfoErrorTask
  implements Runnable
{
  final Audio358436 activity;

  Audio358436_TrackInfoErrorTask(Audio358436 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Dialog 3 is removed first.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
