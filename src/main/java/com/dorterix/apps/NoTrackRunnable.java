/*
 * Removes dialog 3 and shows a long toast saying track info could not be got.
 */
package com.dorterix.apps;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable {

	final Audio69954 audio;

	NoTrackRunnable(Audio69954 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
