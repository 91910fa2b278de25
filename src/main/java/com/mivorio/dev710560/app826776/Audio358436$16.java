package com.mivorio.dev710560.app826776;

/**
 * Keeps the dialog text on the activity for positive and neutral clicks; any other button leaves
 * the previous dialogText in place.
 */
final class Audio358436$16
  implements TrackLoader.DialogListener
{
  final Audio358436 activity;
  final AudioItem item;

  Audio358436$16(Audio358436 paramAudio358436, AudioItem paramAudioItem)
  {
    this.activity = paramAudio358436;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackFailed(String paramString, int paramInt)
  {
    // Only the positive (-1) and neutral (-3) buttons keep the entered text.
    switch (paramInt)
    {
    case -1:
    case -3:
      this.activity.dialogText = paramString;
      break;
    }
  }
  
  @Override
  public final void onResult(AudioResult paramAudioResult)
  {
    Audio358436.access$3300(this.activity, this.item, paramAudioResult);
  }
}
