package com.dorterix.apps;

import android.widget.SeekBar;

final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener
{

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && activity.audioService != null)
        {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            Audio69921.access$5600(activity, Audio69921.access$3000(progress));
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
