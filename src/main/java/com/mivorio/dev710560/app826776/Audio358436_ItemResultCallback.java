/*
 * Listener handed to TrackLoader for one tapped item of an Audio358436 screen, carrying that item
 * so a result can be matched to it.
 */
package com.mivorio.dev710560.app826776;

/**
 * Keeps the failed file's name on the activity for error codes -1 and -3; any other code leaves
 * the previous lastFailedFileName in place.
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
    // Only error codes -1 and -3 keep the file name.
    switch (error)
    {
    case -1:
    case -3:
      this.activity.lastFailedFileName = fileName;
      break;
    }
  }
  
  @Override
  public final void onResult(AudioResult result)
  {
    // handleItemResult picks the details listener when result.info is set and the fallback task
    // otherwise, both bound to this item.
    this.activity.handleItemResult(this.item, result);
  }
}
