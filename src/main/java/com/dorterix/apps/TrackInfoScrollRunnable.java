/*
 * Scrolls the given view to x 0 and the saved vertical offset `trackInfoScrollY`.
 */
package com.dorterix.apps;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {

	final Audio69954 audio;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(Audio69954 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
