package com.dorterix.apps;

/** How a playlist is built from a screen's track arrays. */
enum PlaylistBuildMode {
	/**
	 * The only mode; PlaylistBuilder starts with it.
	 */
	AUTOMATIC
}
