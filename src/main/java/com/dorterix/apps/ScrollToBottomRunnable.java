package com.dorterix.apps;

import android.widget.ScrollView;

/**
 * Runnable that restores scroll position in the TrackInfo dialog.
 */
final class ScrollToBottomRunnable implements Runnable {
    final Audio69913 audio;
    final ScrollView view;

    ScrollToBottomRunnable(Audio69913 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Scrolls to the saved offset trackInfoScrollY, which need not be the bottom; x stays 0.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
