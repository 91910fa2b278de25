/*
 * Keeps the latest playlist in one static field that both callbacks overwrite, so the last call
 * from either one wins.
 */
package com.mivorio.dev710560.app826776;

/**
 * A plain stand-in for the playback service, which is not part of this app yet: it only keeps the
 * playlist that playback would work from, as the playlist managers report it.
 */
public class AudioService {
	/**
	 * volatile, so a write from any thread is visible to readers on other threads.
	 */
	private static volatile Playlist playlist;

	static void playlistLoaded(Playlist loaded) {
		playlist = loaded;
	}

	/** The managers pass the expanded playlist. */
	static void playlistExpanded(Playlist expanded) {
		playlist = expanded;
	}
}
