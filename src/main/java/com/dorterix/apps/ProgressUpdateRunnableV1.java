/*
 * Refreshes Audio69948's seek bar and time label from the service's position. While the player
 * plays, it posts the screen's progressUpdater on the seek bar one second later, so the updates go
 * on until playback stops.
 */
package com.dorterix.apps;

/** Updates Audio69948's seek bar and current time once a second while playing. */
final class ProgressUpdateRunnableV1 implements Runnable {

	final Audio69948 activity;

	ProgressUpdateRunnableV1(Audio69948 activity) {
		this.activity = activity;
	}

	public final void run() {
		// With no service or seek bar nothing is reposted, so the loop ends here.
		if (activity.audioService == null || activity.seekBar == null) {
			return;
		}
		int position = activity.audioService.getPosition();
		// -1 means no position, shown as the start: progress 0 and "0:00".
		if (position != -1) {
			activity.seekBar.setProgress(position);
			Audio69948.setCurrentTime(activity, Audio69948.formatTime(position));
		}
		else {
			activity.seekBar.setProgress(0);
			Audio69948.setCurrentTime(activity, "0:00");
		}
		if (activity.audioService.isPlaying()) {
			activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
		}
	}
}
