/*
 * Seeks the player while the user drags the seek bar of an Audio69948 screen and keeps the current
 * time label in step with the thumb.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

final class SeekBarListenerV1 implements SeekBar.OnSeekBarChangeListener
{
    final Audio69948 activity;
    
    SeekBarListenerV1(Audio69948 audio69948activity)
    {
            activity = audio69948activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, as are drags
        // while no player service is bound.
        if(fromUser && activity.audioService != null)
        {
            // The label follows the thumb even when isPlaylistPlaying is false and no seek is
            // made.
            if(activity.isPlaylistPlaying())
                activity.audioService.seekTo(progress);
            Audio69948.setCurrentTime(activity, Audio69948.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
