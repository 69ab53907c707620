package com.dorterix.apps;

import android.view.View;

/** Shows and hides Audio69948's current time in turn, on each tick of its progress timer. */
final class VisibilityBlinkRunnableV1 implements Runnable {

	final Audio69948 activity;

	VisibilityBlinkRunnableV1(Audio69948 activity) {
		this.activity = activity;
	}

	public final void run() {
		// Does nothing until the view exists. Each run flips it, so two runs make one blink.
		if (activity.timeCurrentView != null) {
			if (activity.timeCurrentView.getVisibility() == View.VISIBLE) {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			else {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
		}
	}
}
