/*
 * Handles seek-bar changes on Audio69945. Only a user's drag with a connected service acts; the
 * player moves only while it plays this screen's playlist, and the time label follows the drag
 * either way.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

/** Seeks playback when the user drags the seek bar. */
final class SeekBarListenerV3 implements SeekBar.OnSeekBarChangeListener {

	final Audio69945 activity;

	SeekBarListenerV3(Audio69945 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			// When another playlist is playing, the drag changes only the label, so a different
			// track is not moved.
			if (activity.isPlayingCurrentPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	/**
	 * Nothing is needed on touch start or end: seeking happens on every progress change.
	 */
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
