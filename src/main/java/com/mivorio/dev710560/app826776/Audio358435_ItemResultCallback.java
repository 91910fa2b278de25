/*
 * A listener for one item on Audio358435. onResult hands the result and the captured item to
 * handleItemResult. onTrackFailed records the file name for codes -3 and -1 and returns early for
 * every other code.
 */
package com.mivorio.dev710560.app826776;

final class Audio358435_ItemResultCallback
  implements TrackLoader.DialogListener
{
  final Audio358435 audio;
  final AudioItem item;

  Audio358435_ItemResultCallback(Audio358435 audio, AudioItem item)
  {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public final void onResult(AudioResult result)
  {
    this.audio.handleItemResult(this.item, result);
  }

  @Override
  public final void onTrackFailed(String fileName, int error)
  {
    // Only codes -3 and -1 update lastFailedFileName; all other error codes are ignored.
    if ((error != -3) && (error != -1))
    {
      return;
    }
    this.audio.lastFailedFileName = fileName;
  }
}
