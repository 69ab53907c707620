/*
 * Seeks Audio69913's playback service only for user drags, and only while isPlaylistActive holds.
 * Progress set by code arrives with fromUser false and is ignored, so position polling never
 * causes a seek.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

/**
 * SeekBar change listener that seeks playback when the user drags the seekbar.
 */
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio69913 audio;

    SeekBarProgressListener(Audio69913 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistActive()) {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the drag even when no seek happens.
            Audio69913.setCurrentTimeText(audio, Audio69913.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
