/*
 * Seeks Audio69911's playback service only for user drags, and only while the activity's playlist
 * is the one being played. Progress set by code arrives with fromUser false and is ignored, so
 * position polling never causes a seek.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

/**
 * SeekBar change listener that seeks playback when the user drags the seekbar.
 */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final Audio69911 audio;

    SeekBarChangeHandler(Audio69911 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingCurrentPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the drag even when no seek happens, for example while another
            // playlist is playing.
            Audio69911.setCurrentTime(audio, Audio69911.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
