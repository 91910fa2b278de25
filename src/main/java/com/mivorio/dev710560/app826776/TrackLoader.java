/*
 * Runs one MediaMetadataRetriever on a new thread per item, reads artist, album, genre and year,
 * and posts one outcome to a handler on the main looper. The retriever is released in the finally
 * block whichever path was taken.
 */
package com.mivorio.dev710560.app826776;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Reads one item's tags on its own thread and reports on the main thread: the result, or a failure
 * (error -1: the file could not be opened) followed by the failure task.
 */
final class TrackLoader extends Thread {

	interface DialogListener {

		void onResult(AudioResult result);

		void onTrackFailed(String fileName, int error);

	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AudioItem item;
	private final DialogListener listener;
	/**
	 * Posted in the same Runnable as onTrackFailed, so it runs on the main thread right after the
	 * listener hears of the failure.
	 */
	private final Runnable failure;

	TrackLoader(AudioItem item, DialogListener listener, Runnable failure) {
		this.item = item;
		this.listener = listener;
		this.failure = failure;
	}

	@Override
	public void run() {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(item.path);
			final TrackInfo info = new TrackInfo(tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE),
					tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR));
			// The concatenation is empty only when all four tags are missing, so a file that has
			// just a year still gives a result.
			final boolean untagged = (info.artist + info.album + info.genre + info.year).isEmpty();
			handler.post(() -> listener.onResult(new AudioResult(untagged ? null : info)));
		} catch (RuntimeException e) {
			// The catch covers runtime exceptions such as the IllegalArgumentException that
			// setDataSource throws for a path it cannot open.
			handler.post(() -> {
				listener.onTrackFailed(item.path, -1);
				failure.run();
			});
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// Nothing is left to report.
			}
		}
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		final String value = retriever.extractMetadata(key);
		return value != null ? value : "";
	}

}
