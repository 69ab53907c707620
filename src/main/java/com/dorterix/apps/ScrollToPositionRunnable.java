package com.dorterix.apps;

import android.widget.ScrollView;

/**
 * Runnable that restores scroll position in the TrackInfo dialog.
 */
final class ScrollToPositionRunnable implements Runnable {
    final Audio69911 audio;
    final ScrollView view;

    ScrollToPositionRunnable(Audio69911 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Horizontal offset is always 0; only the saved vertical offset is restored.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
