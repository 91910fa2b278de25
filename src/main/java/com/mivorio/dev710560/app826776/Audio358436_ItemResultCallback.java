package com.mivorio.dev710560.app826776;

/**
 * Keeps the dialog text on the activity for positive and neutral clicks; any other button leaves
 * the previous dialogText in place.
 */
final class Audio358436_ItemResultCallback
  implements TrackLoader.DialogListener
{
  final Audio358436 activity;
  final AudioItem item;

  Audio358436_ItemResultCallback(Audio358436 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onTrackFailed(String fileName, int error)
  {
    // Only the positive (-1) and neutral (-3) buttons keep the entered text.
    switch (error)
    {
    case -1:
    case -3:
      this.activity.dialogText = fileName;
      break;
    }
  }
  
  @Override
  public final void onResult(AudioResult result)
  {
    this.activity.handleItemResult(this.item, result);
  }
}
