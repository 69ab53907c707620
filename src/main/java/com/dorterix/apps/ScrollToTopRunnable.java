/*
 * Scrolls the given view to the saved vertical offset `trackInfoScrollY`, with x at 0.
 */
package com.dorterix.apps;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {

	final Audio69956 audio;
	final ScrollView scrollView;

	ScrollToTopRunnable(Audio69956 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
