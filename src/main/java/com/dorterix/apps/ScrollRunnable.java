package com.dorterix.apps;

import android.widget.ScrollView;

/**
 * Restores the scroll position of the track info dialog.
 */
final class ScrollRunnable implements Runnable {

	final Audio69936 activity;
	final ScrollView view;

	ScrollRunnable(Audio69936 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run() {
		// Reads trackInfoScrollY when run rather than when built, so the latest saved value is
		// used.
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
