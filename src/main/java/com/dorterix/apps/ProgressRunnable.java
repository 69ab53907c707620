package com.dorterix.apps;

/**
 * Updates the seek bar and the current time from the player, once a second while it plays.
 */
final class ProgressRunnable implements Runnable {

	final Audio69936 activity;

	ProgressRunnable(Audio69936 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Returns without reposting, which ends the update loop.
		if (activity.audioService == null || activity.seekBar == null) {
			return;
		}
		int currentPosition = activity.audioService.getPosition();
		// -1 means the player has no position, so the bar and the time show zero.
		if (currentPosition != -1) {
			activity.seekBar.setProgress(currentPosition);
			activity.setCurrentTime(Audio69936.formatTime(currentPosition));
		} else {
			activity.seekBar.setProgress(0);
			activity.setCurrentTime("0:00");
		}
		// Reposts only while playing, so after a pause it must be posted again to resume.
		if (activity.audioService.isPlaying()) {
			activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
		}
	}
}
