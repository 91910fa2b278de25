package com.mivorio.dev710560.app826776;

import android.widget.Toast;

final class Audio358435$19
  implements Runnable
{
  final Audio358435 this$0;

  Audio358435$19(Audio358435 paramAudio)
  {
    this.this$0 = paramAudio;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
