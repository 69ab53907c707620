package com.dorterix.apps;

/** The state of the audio service's player. */
enum PlayerState {
	/**
	 * Playlist starts every playlist as Stopped.
	 */
	Preparing, Playing, Paused, Stopped
}
