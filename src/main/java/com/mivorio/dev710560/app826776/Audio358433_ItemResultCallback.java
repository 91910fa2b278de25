/*
 * A listener for one item on Audio358433. onResult forwards the result and the captured item to
 * handleItemResult. onTrackFailed stores the file name in lastFailedFileName for codes -3 and -1
 * only.
 */
package com.mivorio.dev710560.app826776;

/**
 * Dialog listener bound to one AudioItem; results are forwarded to the activity together with that
 * item.
 */
final class Audio358433_ItemResultCallback implements TrackLoader.DialogListener {

	final AudioItem item;
	final Audio358433 outer;
	/**
	 * Both references are final and set only here, so every call uses the screen and item given at
	 * creation.
	 */
	Audio358433_ItemResultCallback(Audio358433 audioActivity, AudioItem audioItem) {outer=audioActivity; item=audioItem;}

	@Override
	public final void onResult(AudioResult result) {
		outer.handleItemResult(item, result);
	}

	@Override
	public final void onTrackFailed(String fileName, int error) {
		// Only error codes -3 and -1 record the file name; any other code leaves the
		// previous lastFailedFileName unchanged.
		switch (error) {
        case -3:
        case -1:
            outer.lastFailedFileName = fileName;
            break;
                 
        default:
            break;
    }
        
	}	
}
