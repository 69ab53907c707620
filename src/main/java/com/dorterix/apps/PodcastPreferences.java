package com.dorterix.apps;

import android.content.Context;

/** The player the screens use: the streaming player, the only one. */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	static PlayerType getPlayerType(Context context) {
		// The context is not read; every screen gets STREAM.
		return PlayerType.STREAM;
	}
}
