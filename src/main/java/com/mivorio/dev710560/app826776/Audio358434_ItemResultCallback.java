package com.mivorio.dev710560.app826776;

final class Audio358434_ItemResultCallback implements TrackLoader.DialogListener {
	
	Audio358434_ItemResultCallback(Audio358434 owner, AudioItem audioItem) {
		activity = owner;
		item = audioItem;
	}

	@Override
	public final void onResult(AudioResult result) {
		activity.handleItemResult(item, result);
	}

	@Override
	public final void onTrackFailed(String s, int i) {
		// Negative (-2) and any other button value leave dialogText unchanged.
		switch (i) {
		case -3: // Neutral button
		case -1: // Positive button
			activity.dialogText = s;
			break;
		}
	}

	final Audio358434 activity;
	final AudioItem item;
}
