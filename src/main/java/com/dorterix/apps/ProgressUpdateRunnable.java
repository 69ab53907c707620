package com.dorterix.apps;

/**
 * Runnable that polls the audio service for the current playback position
 * every second and updates the seek bar and time label.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Audio69913 audio;

    ProgressUpdateRunnable(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service nothing is posted again, so the polling chain ends here.
        if (audio.audioService != null) {
            // Stop updates if the seek bar is no longer available
            if (audio.seekBar == null) {
                Audio69913.logPosition();
                return;
            }

            int position = audio.audioService.getPosition();
            // A position of -1 shows 0:00 instead of a formatted time.
            if (position != -1) {
                audio.seekBar.setProgress(position);
                Audio69913.setCurrentTimeText(audio, Audio69913.formatTime(position));
            } else {
                audio.seekBar.setProgress(position);
                Audio69913.setCurrentTimeText(audio, "0:00");
            }

            // Re-post if still playing
            if (audio.audioService.isPlaying()) {
                // Reposts itself every 1000 ms; once playback stops the chain ends and must be
                // posted again to resume.
                audio.seekBar.postDelayed(audio.progressRunnable, 1000);
            }
        }
    }
}
