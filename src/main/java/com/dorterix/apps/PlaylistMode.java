package com.dorterix.apps;

/** The order a playlist is played in (the shuffle mode). */
enum PlaylistMode {
	/**
	 * Switching Playlist back to SEQUENTIAL restores track order.
	 */
	SEQUENTIAL, SHUFFLE
}
