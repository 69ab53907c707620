package com.dorterix.apps;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run of the progress timer.
 */
final class ProgressListener implements Runnable {

	final Audio69936 activity;

	ProgressListener(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Without a time view nothing blinks and the flag stays as it is.
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Flipped after every run, so the view alternates on each timer tick.
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
