package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358436$19
  implements Runnable
{
  final Audio358436 activity;

  Audio358436$19(Audio358436 paramAudio358436)
  {
    this.activity = paramAudio358436;
  }

  @Override
  public final void run()
  {
    this.activity.removeDialog(3);
    // Dialog 3 is removed first; a duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
  }
}
