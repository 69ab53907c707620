/*
 * Closes the loading dialog and shows a long toast saying track info could not be got; no info
 * dialog opens.
 */
package com.dorterix.apps;

import android.widget.Toast;

final class FetchFailureRunnable implements Runnable {

	final Audio69956 audio;

	FetchFailureRunnable(Audio69956 audio) {
		this.audio = audio;
	}

	public final void run() {
		audio.removeDialog(Audio69956.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
