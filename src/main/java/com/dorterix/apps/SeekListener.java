/*
 * Acts only on drags by the user while a service is bound; start and stop of tracking are ignored.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio69954 audio;

	SeekListener(Audio69954 audio) {
		this.audio = audio;
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			// The service seeks only for the playing playlist.
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			// The label still shows the dragged time even when no seek was sent.
			audio.setCurrentTime(Audio69954.formatTime(progress));
		}
	}
}
