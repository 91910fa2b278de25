/*
 * Holds the four strings that describe one playlist track, set once by the constructor.
 */
package com.mivorio.dev710560.app826776;

import java.io.Serializable;

/**
 * One track of a playlist: an item of each of the four arrays a playlist is expanded from.
 * Serializable because it is saved with its playlist.
 */
public class AudioItem implements Serializable {
	String title;
	/**
	 * The file the track plays from; TrackLoader hands it to MediaMetadataRetriever.setDataSource.
	 */
	String path;
	String description;
	String trackType;

	AudioItem(String title, String path, String description, String trackType) {
		this.title = title;
		this.path = path;
		this.description = description;
		this.trackType = trackType;
	}
}
