/*
 * Models a playlist and its tracks, plus two kinds of work on them, each a Task whose state goes
 * PENDING, RUNNING, then FINISHED or FAILED, or CANCELLED. PlaylistLoader reads or writes a
 * playlist as a serialized app file and records the file's modification time. PlaylistExpander
 * fills a new playlist from parallel arrays, then build copies the four descriptive fields in.
 * start and finish only move the state forward from the expected step, so a cancel that lands in
 * between is kept.
 */
package com.mivorio.dev710560.app826776;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title and the fields that describe it, and its tracks. It is saved in the
 * app's files as a serialized object.
 */
public class Playlist implements Serializable {
	String id;
	String title;
	String description;
	String imageUrl;
	String author;
	String link;
	/**
	 * This list is final and is filled only by PlaylistExpander.addTracks; ArrayList is
	 * Serializable, so the tracks are saved with the playlist.
	 */
	final List<AudioItem> tracks = new ArrayList<>();

	Playlist(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * The state of a load, save or expansion. A manager cancels it from the main thread while the
	 * work runs on its worker thread, so the work moves the state on only from PENDING or RUNNING.
	 */
	abstract static class Task {
		/**
		 * Starts PENDING; volatile, so the worker's next isCancelled check sees a cancel at once.
		 */
		volatile PlaylistLoader.LoadState state = PlaylistLoader.LoadState.PENDING;

		boolean isPending() {
			return state == PlaylistLoader.LoadState.PENDING;
		}

		boolean isRunning() {
			return state == PlaylistLoader.LoadState.RUNNING;
		}

		boolean isCancelled() {
			return state == PlaylistLoader.LoadState.CANCELLED;
		}

		void start() {
			if (state == PlaylistLoader.LoadState.PENDING) {
				state = PlaylistLoader.LoadState.RUNNING;
			}
		}

		/**
		 * A task that is cancelled or already finished keeps its state; for example, CANCELLED
		 * stays CANCELLED even when the work then succeeds.
		 */
		void finish(boolean succeeded) {
			if (state == PlaylistLoader.LoadState.RUNNING) {
				state = succeeded ? PlaylistLoader.LoadState.FINISHED : PlaylistLoader.LoadState.FAILED;
			}
		}
	}

	/**
	 * Reads a saved playlist from the app's files, or saves the playlist it was made with.
	 */
	static class PlaylistLoader extends Task {
		enum LoadState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

		/** When the loaded file was last written, in milliseconds since the epoch. */
		long lastModified;
		private Playlist playlist;

		PlaylistLoader() {
		}

		PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Throws FileNotFoundException when the app has no file of that name.
		 */
		void load(Context context, String filename) throws IOException {
			start();
			// Success is judged by whether a playlist is held when the try ends, so a loader made
			// with the no-argument constructor finishes FAILED when the file is missing or
			// unreadable.
			try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
				// This is read only after the file has opened, so a missing file leaves
				// lastModified at its previous value, which is 0 for a new loader.
				lastModified = context.getFileStreamPath(filename).lastModified();
				playlist = (Playlist) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			} finally {
				finish(playlist != null);
			}
		}

		/** The playlist that load read. */
		Playlist getPlaylist(Context context) {
			return playlist;
		}

		void save(Context context, String filename) throws IOException {
			start();
			try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
				out.writeObject(playlist);
			} catch (IOException e) {
				// The task is marked FAILED before the exception is rethrown. An exception thrown
				// while the stream closes also lands here, because closing is part of the
				// try-with-resources.
				finish(false);
				throw e;
			}
			finish(true);
		}

		boolean isFailed() {
			return state == LoadState.FAILED;
		}
	}

	/**
	 * Builds a playlist with one track per file from the four arrays of a playlist's tracks.
	 */
	static class PlaylistExpander extends Task {
		String description;
		String imageUrl;
		String author;
		String link;
		private final Playlist playlist;

		PlaylistExpander(String id, String title) {
			playlist = new Playlist(id, title);
		}

		/**
		 * The arrays run in parallel: item i of each describes the track of files[i]. Stops adding
		 * tracks once cancelled.
		 */
		PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			start();
			// isCancelled is checked before each track. With three files and a cancel arriving
			// during the first add, the loop stops with one track.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				playlist.tracks.add(new AudioItem(titles[i], files[i], descriptions[i], trackTypes[i]));
			}
			return this;
		}

		/** The new playlist: the id and title given, the four fields as set here, and the tracks added. */
		Playlist build() {
			playlist.description = description;
			playlist.imageUrl = imageUrl;
			playlist.author = author;
			playlist.link = link;
			// build may run after a cancel; finish then leaves CANCELLED in place, and the partial
			// playlist is still returned.
			finish(true);
			return playlist;
		}

		void cancel() {
			state = PlaylistLoader.LoadState.CANCELLED;
		}
	}
}
