/*
 * Handles user drags of the seek bar. With the player bound, it seeks only when the activity's
 * playlist is the one playing, but updates the shown time either way. Changes made in code are
 * ignored.
 */
package com.dorterix.apps;

import android.widget.SeekBar;

    final class SeekBarListener2
        implements android.widget.SeekBar.OnSeekBarChangeListener
    {

        @Override
        public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
        {
            // setProgress calls from the progress updater arrive with fromUser false, so they
            // never feed back into seekTo.
            if(fromUser && activity.audioService != null)
            {
                if(activity.isPlayingCurrentPlaylist())
                    activity.audioService.seekTo(progress);
                Audio69962.setCurrentTime(activity, Audio69962.formatTime(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekbar)
        {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekbar)
        {
        }

        final Audio69962 activity;

        SeekBarListener2(Audio69962 audio69962)
        {
            activity = audio69962;
        }
    }
