package com.dorterix.apps;

import android.view.View;

/**
 * Each run flips timeHidden, so posting it repeatedly makes the time blink. A missing view leaves
 * the flag unchanged.
 */
final class PositionCallback implements Runnable {

	final Audio69956 audio;

	PositionCallback(Audio69956 audio) {
		this.audio = audio;
	}

	// Toggles the visibility of the current time view on each run.
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.timeHidden == true) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			audio.timeHidden = !audio.timeHidden;
		}
	}
}
