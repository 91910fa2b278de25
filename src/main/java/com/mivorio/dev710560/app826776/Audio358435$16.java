package com.mivorio.dev710560.app826776;

final class Audio358435$16
  implements TrackLoader.DialogListener
{
  final Audio358435 this$0;
  final AudioItem val$a;

  Audio358435$16(Audio358435 paramAudio, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudio;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void onResult(AudioResult paramAudioResult)
  {
    Audio358435.access$3300(this.this$0, this.val$a, paramAudioResult);
  }

  @Override
  public final void onTrackFailed(String paramString, int paramInt)
  {
    // Only codes -3 and -1 update statusMessage; all other status codes are ignored.
    if ((paramInt != -3) && (paramInt != -1))
    {
      return;
    }
    this.this$0.statusMessage = paramString;
  }
}
