package com.mivorio.dev710560.app826776;

import android.content.DialogInterface;

/**
 * Dialog listener bound to one AudioItem; results are forwarded to the activity together with that
 * item.
 */
final class Audio358433_ItemResultCallback implements TrackLoader.DialogListener {

	final AudioItem item;
	final Audio358433 outer;
	Audio358433_ItemResultCallback(Audio358433 audioActivity, AudioItem audioItem) {outer=audioActivity; item=audioItem;}

	@Override
	public final void onResult(AudioResult result) {
		outer.handleItemResult(item, result);
	}

	@Override
	public final void onTrackFailed(String choice, int which) {
		// Only neutral and positive buttons record the choice; any other button leaves the
		// previous dialogChoice unchanged.
		switch (which) {
        case DialogInterface.BUTTON_NEUTRAL:
        case DialogInterface.BUTTON_POSITIVE:
            outer.dialogChoice = choice;
            break;
                 
        default:
            break;
    }
        
	}	
}
