package com.dorterix.apps;

/** How playback goes on when a track ends. */
enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
