package com.dorterix.apps;

import android.widget.ScrollView;

/** Restores the scroll position of the track info dialog. */
final class ScrollToBottomRunnable3 implements Runnable {

	final Audio69945 activity;
	final ScrollView view;

	ScrollToBottomRunnable3(Audio69945 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	public final void run() {
		// Scrolls to the saved offset, read when run rather than when built.
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
