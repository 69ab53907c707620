/*
 * Refreshes Audio69945's seek bar and time label from the service's position, and keeps doing so
 * each second by reposting the screen's progressUpdater while the player plays.
 */
package com.dorterix.apps;

/** Updates the seek bar and the current time once a second while playing. */
final class ProgressUpdater2 implements Runnable {

	final Audio69945 activity;

	ProgressUpdater2(Audio69945 activity) {
		this.activity = activity;
	}

	public final void run() {
		// With no service or seek bar nothing is reposted, so the loop ends here.
		if (activity.audioService == null || activity.seekBar == null) {
			return;
		}
		int position = activity.audioService.getPosition();
		// -1 means no position, shown as progress 0 and "0:00".
		if (position != -1) {
			activity.seekBar.setProgress(position);
			activity.setCurrentTime(TimeFormatter.format(position));
		}
		else {
			activity.seekBar.setProgress(0);
			activity.setCurrentTime("0:00");
		}
		if (activity.audioService.isPlaying()) {
			activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		}
	}
}
