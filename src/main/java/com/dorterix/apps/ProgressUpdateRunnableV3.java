/*
 * Moves the seek bar and current-time label to the service's position. It reposts the runnable in
 * `progressUpdater` every 1000 ms while the service plays, so updates end when playback does.
 */
package com.dorterix.apps;

final class ProgressUpdateRunnableV3 implements Runnable {

	final Audio69954 audio;

	ProgressUpdateRunnableV3(Audio69954 audio) {
		this.audio = audio;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();

				// For -1 the seek bar still gets -1, while the label reads "0:00".
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(Audio69954.formatTime(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}

				// Keep updating once a second while playing
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			} else {
				// With no seek bar, it logs and does not repost.
				Audio69954.logPosition();
			}
		}
	}
}
