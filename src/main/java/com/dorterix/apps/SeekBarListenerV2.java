/*
 * Seeks the player while the user drags an Audio69951 screen's seek bar, and shows the dragged
 * position in the current time label.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio69951 activity;
    
    SeekBarListenerV2(Audio69951 audio69951activity)
    {
        activity = audio69951activity;
    }

    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // setProgress calls from code come with fromUser false and are ignored; so is every drag
        // without a bound player service.
        if(fromUser && activity.audioService != null)
        {
            // Only seeks when isPlayingPlaylist is true; the label below is updated either way.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
