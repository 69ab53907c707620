package com.dorterix.apps;

import android.view.View;

/** Toggles the visibility of the current time view on each run. */
final class VisibilityBlinkRunnableV3 implements Runnable {

	final Audio69945 activity;

	VisibilityBlinkRunnableV3(Audio69945 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.timeCurrentView != null) {
			// The flag picks what shows now and is flipped after, so runs alternate from wherever
			// the flag starts.
			if (activity.blinkVisible) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}
	}
}
