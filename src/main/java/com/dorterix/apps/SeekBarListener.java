/*
 * Handles seek bar changes for Audio69921, acting only on user-driven changes while a service is
 * bound. It seeks the service when aListPlaying holds, and always updates the time text to the
 * dragged position.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Programmatic changes and changes made with no service bound are ignored entirely.
        if(fromUser && activity.audioService != null)
        {
            if(activity.aListPlaying())
                activity.audioService.seekTo(progress);
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}

    SeekBarListener(Audio69921 audio)
    {
        activity = audio;
    }

    final Audio69921 activity;
}
