/*
 * Handles seek-bar changes on Audio69936. Only a user's drag with a connected service acts; the
 * player seeks only while it plays this screen's playlist, and the time label shows the dragged
 * position either way.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags the seek bar.
 */
final class SeekListenerAlt implements SeekBar.OnSeekBarChangeListener {

	final Audio69936 activity;

	SeekListenerAlt(Audio69936 activity) {
		this.activity = activity;
	}

	/**
	 * Nothing is needed on touch start or end, as each progress change already seeks.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			// With another playlist playing, the drag only updates the label, so the playing track
			// keeps its position.
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(Audio69936.formatTime(progress));
		}
	}
}
