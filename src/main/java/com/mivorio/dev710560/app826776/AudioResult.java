/*
 * Wraps the tags TrackLoader read so that its listener receives them on the main thread.
 */
package com.mivorio.dev710560.app826776;

/**
 * What a track info lookup found for an item: its tags, or null when the file has none.
 */
final class AudioResult {

	final TrackInfo info;

	AudioResult(TrackInfo info) {
		this.info = info;
	}

}
