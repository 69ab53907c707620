package com.dorterix.apps;

import android.view.View;

/**
 * Runnable that blinks the time indicator by toggling its visibility
 * on every run.
 */
final class BlinkIndicatorRunnable implements Runnable {
    /**
     * Must be non-null; run() dereferences it without a check.
     */
    final Audio69913 audio;

    BlinkIndicatorRunnable(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view the flag stays unflipped, so blinking resumes in the same phase.
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipped after use, so the next run applies the opposite visibility.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
