/*
 * Copies the audio service's position into the seek bar and the current-time label, then reposts
 * itself while playback continues.
 */
package com.dorterix.apps;

/**
 * Runnable for updating progress of seek bar in the main activity.
 */
final class ProgressUpdater implements Runnable {

  final Audio69911 audio;

  ProgressUpdater(final Audio69911 audio) {
    this.audio = audio;
  }

  @Override
  public final void run() {
    // With no service or no seek bar it returns without reposting, which ends the update loop
    // until something posts it again.
    if (audio.audioService == null) {
      return;
    }
    if (audio.seekBar == null) {
      Audio69911.logPosition();
      return;
    }

    final int currentPosition = audio.audioService.getPosition();

    // -1 means no known position; the bar is still set to -1 and the label shows 0:00.
    if (currentPosition != -1) {
      audio.seekBar.setProgress(currentPosition);
      Audio69911.setCurrentTime(audio, Audio69911.formatTime(currentPosition));
    } else {
      audio.seekBar.setProgress(currentPosition);
      Audio69911.setCurrentTime(audio, "0:00");
    }

    if (audio.audioService.isPlaying()) {
      // Update once per second while playing.
      audio.seekBar.postDelayed(audio.seekRunnable, 1000L);
    }

  }

}
