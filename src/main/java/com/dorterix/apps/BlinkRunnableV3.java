package com.dorterix.apps;

import android.view.View;

final class BlinkRunnableV3 implements Runnable {

	final Audio69954 audio;

	BlinkRunnableV3(Audio69954 audio) {
		this.audio = audio;
	}

	// Toggles the visibility of the current time view on each run.
	public final void run() {
		if (audio.timeCurrent != null) {
			if (audio.suppressProgress) {
				audio.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrent.setVisibility(View.INVISIBLE);
			}

			// The flag flips on every run, so the view shown now is hidden on the next; with no
			// view the flag stays as it is.
			audio.suppressProgress = !audio.suppressProgress;
		}
	}
}
