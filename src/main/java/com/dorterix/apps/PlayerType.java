package com.dorterix.apps;

/** The kind of player the screens use. */
enum PlayerType {
	/**
	 * The only value; PodcastPreferences returns it for every context.
	 */
	STREAM
}
