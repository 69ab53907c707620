/*
 * Moves the seek bar and current-time label to the service's position. It reposts
 * `positionRunnable` every 1000 ms while the service plays, so updates stop once playback stops.
 */
package com.dorterix.apps;

final class PositionRunnable implements Runnable {

	final Audio69956 audio;

	PositionRunnable(Audio69956 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();

				// A position of -1 still goes to the seek bar, but the label shows "0:00" instead
				// of a formatted time.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(Audio69956.formatTimeValue(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}

				// Keep updating once a second while playing
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.positionRunnable, 1000L);
				}
			} else {
				// With no seek bar, it only logs and does not repost.
				Audio69956.logPosition();
			}
		}
	}
}
