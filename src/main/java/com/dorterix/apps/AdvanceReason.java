package com.dorterix.apps;

/** Why a playlist moves to another track: asked for, or the track ended. */
enum AdvanceReason {
	/**
	 * The next button passes MANUAL when no service plays this playlist.
	 */
	MANUAL, TRACK_ENDED
}
