/*
 * Handles seek bar drags by the user while a service is bound; start and stop of tracking are
 * ignored.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {

	final Audio69956 audio;

	SeekListener2(Audio69956 audio) {
		this.audio = audio;
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			// The service is told to seek only while `isPlaybackActive` holds.
			if (audio.isPlaybackActive()) {
				audio.audioService.seekTo(progress);
			}

			// The label follows the drag whether or not a seek was sent.
			audio.setCurrentTime(Audio69956.formatTimeValue(progress));
		}
	}
}
