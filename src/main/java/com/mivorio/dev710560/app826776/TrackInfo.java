/*
 * Keeps four tag strings fixed at construction; TrackLoader passes an empty string where a tag is
 * absent.
 */
package com.mivorio.dev710560.app826776;

/**
 * The tags read from one track's file.
 */
final class TrackInfo {

	final String artist;
	final String album;
	final String genre;
	final String year;

	TrackInfo(String artist, String album, String genre, String year) {
		this.artist = artist;
		this.album = album;
		this.genre = genre;
		this.year = year;
	}

}
